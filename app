#!/usr/bin/env bash
# ./app test          builds the app and runs its tests
# ./app start [secs]  starts the app in its host (Robolectric) beside the stand-in units
# Dependencies are fetched first; every test run and start then runs offline in a network
# namespace that has only loopback, so that mDNS and the units' traffic never leave the machine.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -Dstyle.color=never -q test -DskipTests
mvn -B -Dstyle.color=never -q dependency:resolve-plugins >/dev/null
isolated() {
  local ns=-n
  [ "$(id -u)" = 0 ] || ns=-rn
  unshare $ns bash -c 'ip link set lo up && exec "$@"' isolated "$@"
}
case "${1:-}" in
  test) isolated mvn -B -Dstyle.color=never -o test ;;
  start) isolated mvn -B -Dstyle.color=never -q -o exec:exec -Dapp.seconds="${2:-20}" ;;
  *) echo "usage: ./app test | ./app start [seconds]" >&2; exit 2 ;;
esac
