#!/bin/sh
# Makes the stand-in backend's self-signed TLS key (not committed) when DIR/backend.jks is missing:
# DIR/backend.jks holds the key, DIR/trust.jks the certificate for -Djavax.net.ssl.trustStore. Passwords: changeit.
set -e
DIR=${1:?usage: make-keys.sh DIR}
[ -f "$DIR/backend.jks" ] && exit 0
mkdir -p "$DIR"
SAN=dns:localhost,ip:127.0.0.1
for h in mosqueapp mosque-service prayer-app salatapp sample-service app-backend noticeapp mosquefinder; do
    SAN="$SAN,dns:api.$h.example"
done
SAN="$SAN,dns:maps.googleapis.com"
rm -f "$DIR/trust.jks" "$DIR/backend.crt"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.mosqueapp.example \
    -ext "SAN=$SAN" -storetype JKS -keystore "$DIR/backend.jks" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias backend -keystore "$DIR/backend.jks" -storepass changeit -file "$DIR/backend.crt"
keytool -importcert -noprompt -alias backend -file "$DIR/backend.crt" -storetype JKS -keystore "$DIR/trust.jks" -storepass changeit
