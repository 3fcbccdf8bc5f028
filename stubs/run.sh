#!/bin/bash
# Starts what the app talks to here (Debian's mosquitto, anonymous on 127.0.0.1:1884, and the local backend
# on 127.0.0.1:8080), runs the app under its host (the test class AppHost) with a script of a person's steps,
# then stops both.
# Usage: stubs/run.sh [SCRIPT]     e.g. stubs/run.sh stubs/example.script
#   no SCRIPT: the app starts and its first screen is printed.
# Logs: target/backend.log, target/mosquitto.log; pictures of `screen` steps: target/screens/.
# APP_LOG=1 stubs/run.sh ... also prints the app's android.util.Log lines.
set -euo pipefail
cd "$(dirname "$0")/.."

script=""
if [ $# -gt 0 ]; then
  [ -f "$1" ] || { echo "no script file $1" >&2; exit 2; }
  script=$(readlink -f "$1")
fi
PATH="$PATH:/usr/sbin"
command -v mosquitto > /dev/null || { echo "mosquitto is missing: apt-get install -y mosquitto" >&2; exit 2; }

port_open() { (exec 3<> "/dev/tcp/127.0.0.1/$1") 2> /dev/null; }
for port in 1884 8080; do
  if port_open "$port"; then echo "port $port on 127.0.0.1 is already in use" >&2; exit 2; fi
done

tmp=$(mktemp -d)
pids=()
stop_all() {
  for p in "${pids[@]}"; do kill "$p" 2> /dev/null || true; done
  for p in "${pids[@]}"; do wait "$p" 2> /dev/null || true; done
  rm -rf "$tmp"
}
trap stop_all EXIT

# waits until a port answers; fails if the process that should open it has ended
wait_port() { # PORT PID NAME
  for _ in $(seq 1 150); do
    port_open "$1" && return 0
    kill -0 "$2" 2> /dev/null || { echo "$3 stopped" >&2; return 1; }
    sleep 0.2
  done
  echo "$3 does not answer on port $1" >&2
  return 1
}

mkdir -p target
printf 'listener 1884 127.0.0.1\nallow_anonymous true\n' > "$tmp/mosquitto.conf"
mosquitto -c "$tmp/mosquitto.conf" -v > target/mosquitto.log 2>&1 &
pids+=($!)
wait_port 1884 "$!" mosquitto || { cat target/mosquitto.log; exit 1; }

echo "== building"
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test

java -cp "target/test-classes:$(cat target/cp.txt)" localbackend.Backend 8080 stubs/backend/seed.json \
  > target/backend.log 2>&1 &
pids+=($!)
wait_port 8080 "$!" backend || { cat target/backend.log; exit 1; }
for _ in $(seq 1 50); do
  curl -s -o /dev/null http://127.0.0.1:8080/ && break
  sleep 0.2
done

echo "== running the app${script:+ with $script}"
status=0
mvn -q -B test -Dtest=AppHost -Dapp.script="$script" || status=$?

echo "== backend log (target/backend.log)"
cat target/backend.log
echo "== mosquitto log, last lines (target/mosquitto.log)"
tail -n 30 target/mosquitto.log
exit $status
