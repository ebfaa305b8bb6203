#!/bin/bash
# The app's start: starts the backend stand-in if it is not running, launches MainActivity under
# Robolectric and plays the steps given as arguments (see src/start/java/.../AppStart.java); after
# each step it prints the screen's visible text and saves target/screens/step-N.png.
# Example: ./run-app.sh swipe swipe "tap:Get started" "signin:demo@example.com:Demo User"
set -uo pipefail
cd "$(dirname "$0")"
bash stubs/backend/backend.sh status >/dev/null 2>&1 || bash stubs/backend/backend.sh start || exit 1
steps=$(IFS='|'; echo "$*")
mkdir -p target && rm -rf target/screens
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps" ${DEVICE:+-Ddevice="$DEVICE"} \
  > target/run-app.log 2>&1
status=$?
grep -E '^(==|  )' target/run-app.log
[ $status = 0 ] || { grep -E 'Exception|ERROR' target/run-app.log | head -20; exit $status; }
echo "screens: target/screens"
