#!/usr/bin/env bash
# Starts the stand-ins the program talks to: Salesforce (8091) and ZingHR (8092) from this folder,
# and GreenMail standalone from Maven Central as the mail server (SMTP 3025, IMAP 3143, its API 8093).
# Stops them all on Ctrl-C.
set -e
cd "$(dirname "$0")"
jar=lib/greenmail-standalone-1.6.15.jar
[ -f "$jar" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=lib
trap 'kill 0' EXIT
python3 salesforce/server.py &
python3 zinghr/server.py &
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled -Dgreenmail.api.port=8093 -jar "$jar" &
wait
