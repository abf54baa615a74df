#!/usr/bin/env bash
# Runs a command with the stubs/ server (stubs/server.py) answering on http://localhost:8765.
# A server already answering there is used as it is; one started here is stopped at the end.
# Usage: bash stubs/with-server.sh COMMAND [ARGS...]
set -euo pipefail
cd "$(dirname "$0")/.."
url=http://localhost:8765/page.html
if ! curl -sf -o /dev/null "$url"; then
    python3 stubs/server.py &
    server=$!
    trap 'kill "$server" 2>/dev/null || true' EXIT
    for _ in $(seq 50); do
        curl -sf -o /dev/null "$url" && break
        sleep 0.1
    done
    curl -sf -o /dev/null "$url" || { echo "stubs/server.py did not start" >&2; exit 1; }
fi
"$@"
