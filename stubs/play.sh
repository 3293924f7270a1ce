#!/usr/bin/env bash
# Stand-in for the game and its player: starts the play console (stubs/console, PlayConsole), the
# real app under Robolectric driven by lines from standard input, in a JVM of its own that reads
# this shell's standard input.   bash stubs/play.sh [build folder, default target]
set -euo pipefail
cd "$(dirname "$0")/.."
build=$(realpath -m "${1:-target}")
mvn -q -Dbuild.dir="$build" test-compile dependency:build-classpath \
  -Dmdep.outputFile="$build/play-classpath.txt" </dev/null >&2
# The server settings are those of the pom's standin.jvm.
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file="$build/standin-hosts" \
  -Djavax.net.ssl.trustStore="$build/standin-trust.p12" -Djavax.net.ssl.trustStorePassword=standin \
  -Djavax.net.ssl.trustStoreType=PKCS12 -Dstandin.keystore="$build/standin.p12" \
  -Dstandin.data="$PWD/stubs/server-data" \
  -cp "$build/test-classes:$build/classes:$(cat "$build/play-classpath.txt")" com.fenvabex.console.PlayConsole
