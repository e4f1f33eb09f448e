#!/bin/sh
# Builds the host and its plug-ins and starts the server with the settings in 002_dp/home.
# Extra -D settings given here win over prop/server.properties, e.g. ./start.sh -Dserver.perf.freq=5
set -e
root=$(cd "$(dirname "$0")" && pwd)
home="$root/002_dp/home"
cd "$root"
mvn -q install -DskipTests
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp=$(cat 00*/target/cp.txt | tr ':' '\n' | grep -v '/net/syralia/' | sort -u | tr '\n' ':')
for m in 002_dp 001_dms 003_lkaupdate 004_rm; do cp="$cp$root/$m/target/classes:"; done
cd "$home/prop"
exec java -cp "$cp" -Dembrace.application.home="$home" -Dserver.tomcat.home="$home/tomcat" "$@" net.syralia.dp.main.Main
