#!/usr/bin/env python3
"""Stand-in for the feed host and the radio stream host, on localhost only.

Serves the files under stubs/www/ (feeds, audio files, playlist files, stream status pages).
A path ending in "/" is a live stream: it answers the "stream.wav" of that folder as audio.
PUT stores a body in memory that GET then answers for that path, and DELETE drops it, so a
run or a test can change a feed or a stream's status page.

Usage: python3 stubs/server.py [port]   (default 8765)
"""
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
TYPES = {".xml": "application/rss+xml", ".wav": "audio/wav", ".m3u": "audio/x-mpegurl",
         ".pls": "audio/x-scpls", ".html": "text/html", ".png": "image/png", ".txt": "text/plain"}
overrides = {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body=b"", content_type="text/plain"):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        path = self.path.split("?", 1)[0]
        if path.endswith("/"):
            path += "stream.wav"
        content_type = TYPES.get(os.path.splitext(path)[1], "application/octet-stream")
        if path in overrides:
            return self.answer(200, overrides[path], content_type)
        file = os.path.normpath(os.path.join(ROOT, path.lstrip("/")))
        if not file.startswith(ROOT) or not os.path.isfile(file):
            return self.answer(404, b"not found")
        with open(file, "rb") as f:
            self.answer(200, f.read(), content_type)

    do_HEAD = do_GET

    def do_PUT(self):
        overrides[self.path] = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.answer(204)

    def do_DELETE(self):
        overrides.pop(self.path, None)
        self.answer(204)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
