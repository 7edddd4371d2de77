#!/usr/bin/env bash
# Starts the app as on a phone: the server replacement on 127.0.0.1 (its console is this terminal:
# type push lines such as "order 5001"), and the launcher Loading with the application myApp under
# Robolectric, pointed at it. Usage: bash start.sh [seconds] [phone]
set -euo pipefail
cd "$(dirname "$0")"
secs=${1:-600}
phone=${2:-01023456789}
tcp=${START_TCP_PORT:-9080}
http=${START_HTTP_PORT:-8080}
mvn -B -q -ntp test-compile </dev/null
java -cp target/test-classes stubserver.StubServer 127.0.0.1 "$tcp" "$http" stubs/server/data 0<&0 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
sleep 1
web=http://127.0.0.1:$http
mvn -B -q -ntp surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dstart.seconds="$secs" -Dstart.phone="$phone" -Dbelvania.server=127.0.0.1 -Dbelvania.port="$tcp" \
  -Dbelvania.web="$web" -Dbelvania.kakao="$web" -Dbelvania.google="$web" -Dsurefire.redirectTestOutputToFile=false </dev/null
