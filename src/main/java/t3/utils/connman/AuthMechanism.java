package t3.utils.connman;

/** How a connection authenticates. */
public enum AuthMechanism {
    NONE, SHA1, SHA256, X509, KERBEROS, LDAP
}
