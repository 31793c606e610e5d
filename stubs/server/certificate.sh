#!/usr/bin/env bash
# Makes the stand-in server's certificate for www.studyportal.example (never committed) and a trust
# store holding it, which the tests and the start pass to Java with -Djavax.net.ssl.trustStore.
set -euo pipefail
out=$1/server
[ -f "$out/truststore.jks" ] && exit 0
mkdir -p "$out"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.studyportal.example" -ext "SAN=dns:www.studyportal.example" \
  -keystore "$out/server.jks" -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias server -keystore "$out/server.jks" -storepass changeit -file "$out/server.crt"
keytool -importcert -alias server -file "$out/server.crt" -keystore "$out/truststore.jks" -storepass changeit -noprompt
