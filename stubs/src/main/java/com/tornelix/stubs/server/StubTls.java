/*
 * TLS for the https stand-in servers (no real server): one self-signed certificate naming every
 * host in stubs/hosts, made with keytool on first use into target/stubs-tls.p12 (password
 * "changeit"). Clients trust it through -Djavax.net.ssl.trustStore=target/stubs-tls.p12 and
 * -Djavax.net.ssl.trustStorePassword=changeit (the pom's surefire argLine sets both).
 */
package com.tornelix.stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubTls {

  public static final File KEYSTORE = new File("target/stubs-tls.p12");
  private static final String PASSWORD = "changeit";

  private StubTls() {
  }

  /** Makes the keystore before a test JVM starts, so that its trust store exists from the start. */
  public static void main(String[] args) throws Exception {
    serverContext();
  }

  /** A server context holding the certificate, made first if the keystore is missing. */
  public static synchronized SSLContext serverContext() throws IOException, GeneralSecurityException {
    if (!KEYSTORE.isFile()) {
      make();
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(KEYSTORE)) {
      store.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, PASSWORD.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  private static void make() throws IOException {
    StringBuilder san = new StringBuilder();
    for (String line : Files.readAllLines(new File("stubs/hosts").toPath())) {
      String[] fields = line.trim().split("\\s+");
      for (int i = 1; i < fields.length && !line.startsWith("#"); i++) {
        if (!fields[i].equals("localhost")) {
          san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(fields[i]);
        }
      }
    }
    KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
        "-dname", "CN=stubs", "-ext", san.toString(), "-storetype", "PKCS12",
        "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD).inheritIO().start();
    try {
      if (p.waitFor() != 0) {
        throw new IOException("keytool failed");
      }
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
  }
}
