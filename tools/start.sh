#!/usr/bin/env bash
# The start command: runs the stand-in server (stubs/server) on a free loopback port, launches the
# app's SplashActivity in Robolectric against it, prints the screen reached and its texts, and
# stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
coproc SERVER { exec python3 -u stubs/server/server.py 0; }
trap 'kill $SERVER_PID 2>/dev/null || true' EXIT
read -r line <&"${SERVER[0]}"
url="${line#listening on }api/"
echo "stand-in server: $url"
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dpelnetro.baseUrl="$url" -Dpelnetro.overpassUrl="$url"
