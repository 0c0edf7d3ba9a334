#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in game server and the pay/log stand-in on
# loopback, runs com.lantenor.game.uc.MainActivity in its host (src/test/java/host/Start.java:
# Robolectric, an 800x480 surface) and stops the stand-ins when the host ends.
#
#   ./start.sh [EVENTS_FILE]      input events from the file, or from standard input without one
#
# START_DATA names the stand-in game server's data file (default stubs/server/world.txt).
# One event a line: tap X Y | drag X1 Y1 X2 Y2 | text STRING | back | wait MS | shot NAME | state
# (# starts a comment). Shots are written as NAME.png into $START_OUT (default target/shots).
set -euo pipefail

here="$(cd "$(dirname "$0")" && pwd)"
if [ $# -gt 0 ]; then
	events="$(realpath "$1")"
else
	events=""
fi
out="$(realpath -m "${START_OUT:-$here/target/shots}")"
cd "$here"
# Standard input is kept for the events: nothing else here reads it.
exec 3<&0 </dev/null

mvn -B -q test-compile

tmp="$(mktemp -d)"
pids=()
cleanup() {
	for pid in "${pids[@]}"; do
		kill "$pid" 2>/dev/null || true
	done
	rm -rf "$tmp"
}
trap cleanup EXIT

# Starts a stand-in's main (from target/classes) in the background and sets ADDRESS to the
# host:port in the first line it prints (a url or "host:port"; a bare port means 127.0.0.1).
start_standin() {
	local name="$1"
	shift
	java -cp target/classes "$@" >"$tmp/$name.out" 2>"$tmp/$name.err" &
	pids+=($!)
	for _ in $(seq 200); do
		[ -s "$tmp/$name.out" ] && break
		kill -0 "${pids[-1]}" 2>/dev/null || break
		sleep 0.1
	done
	local line
	line="$(head -n 1 "$tmp/$name.out")"
	ADDRESS="$(grep -oE '[0-9a-zA-Z.]+:[0-9]+' <<<"$line" | head -n 1 || true)"
	if [ -z "$ADDRESS" ] && [[ "$line" =~ ^[0-9]+$ ]]; then
		ADDRESS="127.0.0.1:$line"
	fi
	if [ -z "$ADDRESS" ]; then
		echo "start.sh: the $name stand-in did not say its address" >&2
		cat "$tmp/$name.err" >&2
		exit 1
	fi
}

# The pay, cd-key and log servers' stand-in (stubs/lantenor-services).
start_standin services lantenor.services.ServicesStandIn 0
services="http://$ADDRESS/"

# The stand-in game server (stubs/server), its http and socket channels on free ports; the
# first line it prints names its http address, which the client's game.server setting takes.
start_standin server -Dstandin.server.data="${START_DATA:-stubs/server/world.txt}" standin.server.GameServer 0 0
server="$ADDRESS"

# Standard input reaches the host through a pipe: Surefire keeps the test JVM's own for itself.
if [ -z "$events" ]; then
	mkfifo "$tmp/events"
	cat <&3 >"$tmp/events" &
	pids+=($!)
	events="$tmp/events"
fi
# The settings point the client's game and pay/log addresses at the stand-ins.
mvn -B -q surefire:test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
	-Dstart.events="$events" -Dstart.out="$out" \
	-Dgame.server="$server" \
	-Dlantenor.pay.url="${services}gs/" \
	-Dlantenor.cdkey.url="${services}gamelog/usecdkey.do" \
	-Dlantenor.log.url="${services}gamelog/gamelog.do"
