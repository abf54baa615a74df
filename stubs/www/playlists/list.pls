[playlist]
NumberOfEntries=2
File1=http://localhost:8765/audio/track2.wav
Title1=Track Two
File2=http://localhost:8765/streams/one/
Title2=Stream One
Version=2
