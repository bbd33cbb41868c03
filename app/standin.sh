#!/usr/bin/env bash
# Makes the stand-in server's self-signed key (target/standin.jks), named for every host of
# ../stubs/hosts; the test JVM trusts it through -Djavax.net.ssl.trustStore.
set -e
cd "$(dirname "$0")"
mkdir -p target
[ target/standin.jks -nt ../stubs/hosts ] && exit 0
rm -f target/standin.jks
san=$(awk '!/^#/{for(i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' ../stubs/hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san" -keystore target/standin.jks -storetype JKS -storepass standin -keypass standin
