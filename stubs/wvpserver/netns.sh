#!/usr/bin/env bash
# Runs the WVP stand-in on a host of its own, so that the app's UDP media can reach it: a network
# namespace joined to this one by a veth pair on a private /30 that only this link uses (this side
# 10.213.47.1, the stand-in 10.213.47.2). The stand-in serves UDP media (--media udp) on the
# namespace's address; the arguments are handed on to it. A namespace and link left by an earlier
# run are removed first, and both are removed when the stand-in ends. Needs root and iproute2.
# The classpath is $CLASSPATH, or else the one Maven builds.
set -u
NS=wvp-standin
LINK=wvp-veth0
INSIDE=wvp-veth1
HERE=10.213.47.1
THERE=10.213.47.2
cd "$(dirname "$0")/../.."

cleanup() {
    ip netns del "$NS" 2>/dev/null
    ip link del "$LINK" 2>/dev/null
    return 0
}

cleanup
if ! { ip netns add "$NS" && ip link add "$LINK" type veth peer name "$INSIDE" \
        && ip link set "$INSIDE" netns "$NS" && ip addr add "$HERE/30" dev "$LINK" && ip link set "$LINK" up \
        && ip netns exec "$NS" ip addr add "$THERE/30" dev "$INSIDE" \
        && ip netns exec "$NS" ip link set "$INSIDE" up && ip netns exec "$NS" ip link set lo up; }; then
    echo "the network namespace could not be made" >&2
    cleanup
    exit 1
fi
if [ -z "${CLASSPATH:-}" ]; then
    mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/wvp.classpath || { cleanup; exit 1; }
    CLASSPATH="target/classes:$(cat target/wvp.classpath)"
fi

exec 3<&0
ip netns exec "$NS" java -Dfile.encoding=UTF-8 -cp "$CLASSPATH" wvpserver.WvpServer \
    --host "$THERE" --media udp "$@" <&3 &
SERVER=$!
trap 'trap "" TERM INT; kill $SERVER 2>/dev/null; wait $SERVER; cleanup' EXIT
trap 'exit 143' TERM INT
wait $SERVER
