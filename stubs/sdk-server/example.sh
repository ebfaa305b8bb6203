#!/bin/bash
# Runs the SDK example (src/start/java/io/privonor/example/SdkExample.kt) against the stand-in
# server, which it starts if none answers on $PORT (default 8787) and then stops again.
# POM_DIR: the Maven project to run it in (default: this repo's root).
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
POM_DIR="${POM_DIR:-$HERE/../..}"
PORT="${PORT:-8787}"
BASE_URL="http://127.0.0.1:$PORT"
healthy() { node -e "fetch('$BASE_URL/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"; }

started=""
if ! healthy; then
  PORT="$PORT" node "$HERE/server.js" > "${TMPDIR:-/tmp}/privonor-sdk-server.log" 2>&1 &
  started=$!
  trap 'kill "$started" 2>/dev/null || true' EXIT
  for _ in $(seq 50); do healthy && break; sleep 0.1; done
  healthy || { echo "the stand-in server did not start:"; cat "${TMPDIR:-/tmp}/privonor-sdk-server.log"; exit 1; }
fi
cd "$POM_DIR"
mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false -Dsdk.baseUrl="$BASE_URL"
