#!/usr/bin/env bash
# Runs a command while the local stand-in web server (stubs/backend/server.py) serves every host
# of stubs/hosts.txt on ${STUB_IP:-127.0.0.1}, ports 80 (http) and 443 (https).
# Usage: stubs/with-server.sh CMD ARGS...   e.g.  STUB_IP=127.0.0.3 stubs/with-server.sh mvn test
# Makes, when missing or older than hosts.txt, target/stubs/{key.pem,cert.pem,truststore.jks}
# (self-signed, one SAN per host, store password changeit); always rewrites target/stubs/hosts
# (/etc/hosts format, for -Djdk.net.hosts.file). Server output goes to target/stubs/server.log.
# Exits with CMD's exit code.
set -u
cd "$(dirname "$0")/.." || exit 1
IP=${STUB_IP:-127.0.0.1}
D=target/stubs
mkdir -p "$D"
HOSTS=$(grep -v '^[[:space:]]*#' stubs/hosts.txt | tr -d '\r' | awk 'NF {print $1}' | sort -u)

if [ ! -s "$D/cert.pem" ] || [ ! -s "$D/key.pem" ] || [ ! -s "$D/truststore.jks" ] \
        || [ stubs/hosts.txt -nt "$D/cert.pem" ]; then
    SAN=$(printf 'DNS:%s,' $HOSTS)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stub-backend" \
        -addext "subjectAltName=${SAN%,}" -keyout "$D/key.pem.$$" -out "$D/cert.pem.$$" 2>/dev/null \
        || { echo "with-server.sh: openssl failed" >&2; exit 1; }
    rm -f "$D/truststore.jks.$$"
    OUT=$(keytool -importcert -noprompt -alias stub-backend -file "$D/cert.pem.$$" -storetype JKS \
        -keystore "$D/truststore.jks.$$" -storepass changeit 2>&1) \
        || { echo "with-server.sh: keytool failed: $OUT" >&2; exit 1; }
    mv "$D/key.pem.$$" "$D/key.pem"; mv "$D/truststore.jks.$$" "$D/truststore.jks"
    mv "$D/cert.pem.$$" "$D/cert.pem"
fi
for h in $HOSTS; do printf '%s %s\n' "$IP" "$h"; done > "$D/hosts.$$" && mv "$D/hosts.$$" "$D/hosts"

python3 stubs/backend/server.py --ip "$IP" --http 80 --https 443 \
    --cert "$D/cert.pem" --key "$D/key.pem" > "$D/server.log" 2>&1 &
SERVER=$!
stop() { kill "$SERVER" 2>/dev/null; wait "$SERVER" 2>/dev/null; }
trap 'stop; exit 130' INT TERM

FIRST=$(echo "$HOSTS" | head -n1)
READY=
for i in $(seq 1 100); do
    if ! kill -0 "$SERVER" 2>/dev/null; then
        echo "with-server.sh: server did not start on $IP, see $D/server.log:" >&2
        tail -n 20 "$D/server.log" >&2
        exit 1
    fi
    # The banner is printed once both ports are bound, so a server already there isn't taken for ours.
    if grep -q '^stub backend on' "$D/server.log" && curl -s -I -o /dev/null "http://$IP:80/" \
            && curl -s -I -o /dev/null --cacert "$D/cert.pem" --resolve "$FIRST:443:$IP" "https://$FIRST/"; then
        READY=1; break
    fi
    sleep 0.1
done
[ -n "$READY" ] || { echo "with-server.sh: server does not answer on $IP" >&2; stop; exit 1; }

"$@"
RC=$?
stop
exit $RC
