#!/usr/bin/env bash
# Stands in for the mcrypto app's server: starts/stops the real parse-server (npm) on a private
# PostgreSQL+PostGIS cluster (Debian packages), with cloud/main.js and seed.js.
# Usage: backend.sh start [KEY=JSON ...] | stop | status | config KEY JSONVALUE
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export PARSE_PORT="${PARSE_PORT:-1337}" PARSE_APP_ID="${PARSE_APP_ID:-mcrypto}"
export PARSE_CLIENT_KEY="${PARSE_CLIENT_KEY:-mcrypto-client}" PARSE_MASTER_KEY="${PARSE_MASTER_KEY:-mcrypto-master}"
export LOGIN_SECRET="${LOGIN_SECRET:-mcrypto-login-secret}" PG_PORT="${PG_PORT:-55432}" PG_DB="${PG_DB:-mcrypto}"
export BACKEND_DATA="${BACKEND_DATA:-$HERE/.data}"
DATA="$BACKEND_DATA"
PGDATA="$DATA/pg"
PID_FILE="$DATA/parse-server.pid"
LOG="$DATA/parse-server.log"
PGBIN="$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)"
URL="http://127.0.0.1:$PARSE_PORT/parse"

# initdb/postgres refuse root: run them as the postgres user then.
pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
pg_running() { [ -f "$PGDATA/postmaster.pid" ] && pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; }
parse_running() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }
healthy() { curl -fsS "$URL/health" >/dev/null 2>&1; }

start_pg() {
  [ -n "$PGBIN" ] || { echo "PostgreSQL not installed (apt-get install postgresql postgis)" >&2; exit 1; }
  mkdir -p "$DATA"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"; [ "$(id -u)" = 0 ] && chown postgres: "$PGDATA"; chmod 700 "$PGDATA"
    pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 >/dev/null
  fi
  if ! pg_running; then
    pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/postgres.log" -w \
      -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -c unix_socket_directories='$PGDATA'" start >/dev/null
  fi
  local psql=("$PGBIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -qAt)
  if [ "$("${psql[@]}" -d postgres -c "SELECT 1 FROM pg_database WHERE datname='$PG_DB'")" != 1 ]; then
    "${psql[@]}" -d postgres -c "CREATE DATABASE \"$PG_DB\""
  fi
  "${psql[@]}" -d "$PG_DB" -c "CREATE EXTENSION IF NOT EXISTS postgis" 2>&1 | grep -v NOTICE || true
}

set_config() { # KEY JSONVALUE
  curl -fsS -X PUT "$URL/config" -H "X-Parse-Application-Id: $PARSE_APP_ID" \
    -H "X-Parse-Master-Key: $PARSE_MASTER_KEY" -H 'Content-Type: application/json' \
    -d "{\"params\":{\"$1\":$2}}" >/dev/null && echo "config $1=$2"
}

cmd="${1:-status}"; shift || true
case "$cmd" in
  start)
    [ -d "$HERE/node_modules/parse-server" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
    start_pg
    if ! parse_running; then
      cd "$HERE"; nohup node server.js >>"$LOG" 2>&1 </dev/null & echo $! >"$PID_FILE"
    fi
    for _ in $(seq 1 120); do healthy && break; parse_running || { tail -20 "$LOG" >&2; exit 1; }; sleep 0.5; done
    healthy || { echo "parse-server did not become healthy, see $LOG" >&2; exit 1; }
    (cd "$HERE" && node seed.js)
    for kv in "$@"; do set_config "${kv%%=*}" "${kv#*=}"; done
    echo "backend up: $URL (app id $PARSE_APP_ID, client key $PARSE_CLIENT_KEY), postgres 127.0.0.1:$PG_PORT"
    ;;
  stop)
    if parse_running; then
      pid="$(cat "$PID_FILE")"; kill "$pid"
      for _ in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
      kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    fi
    rm -f "$PID_FILE"
    if pg_running; then pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null; fi
    echo "backend stopped"
    ;;
  status)
    parse_running && echo "parse-server: running (pid $(cat "$PID_FILE"))" || echo "parse-server: stopped"
    healthy && echo "health: ok ($URL/health)" || echo "health: no answer"
    pg_running && echo "postgres: running (127.0.0.1:$PG_PORT)" || echo "postgres: stopped"
    parse_running && healthy && pg_running
    ;;
  config)
    [ $# -eq 2 ] || { echo "usage: $0 config KEY JSONVALUE   e.g. config maintenance true" >&2; exit 2; }
    set_config "$1" "$2"
    ;;
  *) echo "usage: $0 start [KEY=JSON ...] | stop | status | config KEY JSONVALUE" >&2; exit 2 ;;
esac
