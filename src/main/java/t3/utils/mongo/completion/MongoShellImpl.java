/*
 * Runs an interactive mongo shell as a child process and exchanges commands and output with it
 * through its standard streams. start() picks the server, may open an SSH tunnel and write a
 * temporary decrypted client key, launches the process, then loads an rc file and a bundled helper
 * script and connects and authenticates the shell, collecting all startup output into one result.
 * Every command goes through the private execute(ShellRequest), which writes the command and then
 * a quoted sentinel string, and reads lines until the echoed sentinel appears. Once the helper
 * script is loaded, that method can also run hidden status and environment-capture functions and
 * keep their parsed results in shellStatus and shellEnv. Public calls are serialized by a fair
 * lock, and stop() ends reading, the process and the tunnel.
 */
package t3.utils.mongo.completion;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.process.ShellProcess;
import t3.process.ShellProcessFactory;
import t3.utils.AppInfo;
import t3.utils.Platform;
import t3.utils.ShellEnvEntry;
import t3.utils.StreamUtils;
import t3.utils.DaemonThread;
import t3.utils.certificate.CertificateDecrypter;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionSettings;
import t3.utils.connman.AuthMechanism;
import t3.utils.connman.ProgressReporter;
import t3.utils.connman.server.MongoServer;
import t3.utils.document.DocumentTree;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.jsonview.StringEscaper;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelException;
import t3.utils.ssh.SshTunnelFactory;

public class MongoShellImpl implements ShellSession {
    // Printed after each command; the shell echoes it to mark the end of the command's output.
    private static final String sentinelPrefix = "3T@" + UUID.randomUUID().toString();
    
    /**
     * Hyphens become underscores so the UUID can be part of a JavaScript function name; being
     * static, the value is generated once per class load and shared by every session.
     */
    private static final String getStatusUuid = UUID.randomUUID().toString().replace('-', '_');
    private static final String getStatusCommand = "t3_getStatus_" + getStatusUuid + "()";

    private static final String captureEnvUuid = UUID.randomUUID().toString().replace('-', '_');
    private static final String captureEnvCommand = "t3_captureEnv_" + captureEnvUuid + "()";
    
    /**
     * Names of the hidden helpers, used to drop their own definitions from the captured
     * environment.
     */
    private static final ImmutableSet<String> internalCommands = ImmutableSet.of(getStatusCommand, captureEnvCommand);

    /**
     * Shell warnings removed from command output, but only when a whole line matches one of these
     * exactly.
     */
    private static final ImmutableSet<String> ignoredOutputLines = ImmutableSet.of(
            "Cannot use 'commands' readMode, degrading to 'legacy' mode",
            "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater."
    );

    /**
     * Fair lock held by the public execute and by the getters, so one caller at a time talks to
     * the process and a getter waits until a running command, with its status and environment
     * updates, has finished.
     */
    final private ReentrantLock executeLock = new ReentrantLock(true);

    final private StatementChecker statementChecker = new StatementChecker();
    final private DocumentParser jsonParser = new DocumentParser();

    /**
     * Created in start(); stop() calls stop on it.
     */
    private ShellProcess shellProcess;

    private PrintWriter commandWriter;
    private BufferedReader outputReader;
    /**
     * Pool whose threads run readResponse for each command sent by execute.
     */
    private ExecutorService outputExecutor;
    
    private SshTunnel sshTunnel = null;
    
    /**
     * Volatile because it can be cleared from another thread, such as through the exit listener,
     * while readResponse loops on it.
     */
    private volatile boolean running = false;
 
    /**
     * True once the helper script has been sent; while false, status and environment are never
     * fetched.
     */
    private boolean utilsLoaded;
    /**
     * Set after the preamble request; before that, environment capture runs only for the request
     * flagged as the preamble itself.
     */
    private boolean preambleSent;
    
    /**
     * Maps a scope path to a list of ShellEnvEntry values; it is replaced as a whole on each
     * successful capture rather than edited in place.
     */
    private Map shellEnv = new HashMap();

    /**
     * Null until the first status is parsed; afterwards it holds the last status that parsed
     * successfully.
     */
    private ShellStatus shellStatus;

    /**
     * Server chosen in start() and used by connectShell for the connect address.
     */
    private MongoServer server;
    
    private final Connection connection;
    private final String initialDatabase;
    private final Runnable onClose;
    
    private final ShellProcessFactory processFactory;
    private final ServerSupplier serverSupplier;

    /**
     * Only stores its arguments; nothing runs until start(). serverSupplier may be null, in which
     * case start() uses the connection's default server.
     */
    public MongoShellImpl(Connection connection, String initialDatabase, Runnable onClose, ShellProcessFactory processFactory, ServerSupplier serverSupplier) {
        this.connection = connection;
        this.initialDatabase = initialDatabase;
        this.onClose = onClose;
        
        this.processFactory = processFactory;
        this.serverSupplier = serverSupplier;
    }
    
    /**
     * Builds a one-line script that loads the file and prints whether loading succeeded; the
     * caller escapes the path first, since it is placed inside double-quoted JavaScript strings
     * three times.
     */
    private String buildRcLoadScript(String rcFilePath) {
        return String.format("if(load(\"%s\")) {print(\"Loaded rc file: '%s'\")} else {print(\"Failed to load rc file: '%s'\")}\n", rcFilePath, rcFilePath, rcFilePath);
    }

    /**
     * Blocks until the shell is launched, connected and initialized, and returns the combined
     * startup output; each phase is reported to progressReporter as a begun and ended step. Until
     * this sets running, the public execute only returns a not-running message.
     */
    public ShellOutput start(ProgressReporter progressReporter) throws Exception {

        MongoServer server = null;        
        // The supplier's server wins; a null supplier or a null result falls back to the
        // connection's default server.
        if(serverSupplier != null) {
            server = serverSupplier.get();
        }
        if(server == null) {
            server = connection.getDefaultServer();
        }
        
        String opStart = "Starting shell";
        progressReporter.beginStep(opStart);

        Logger.debug("Starting MongoShellImpl to {0}", server);
        this.server = server;
        
        // Checked after the step has begun, so a missing server throws with the starting step
        // still open.
        if(this.server == null) {
        	throw new Exception("No server found");
        }

        ConnectionSettings settings = ConnectionSettings.from(connection.getSettings());

        // The tunnel opened here targets the server's own host and port; connectShell later points
        // the shell at the tunnel's local end.
        if (settings.usesSshTunnel()) {
            String sshHostName = this.server.getHost();
            int sshPort = this.server.getPort();
            try {
                sshTunnel = SshTunnelFactory.forSettings(settings).open(sshHostName, sshPort);
            } catch (SshTunnelException e) {
                // Any tunnel left open is closed before the exception is passed on.
                if (sshTunnel != null) {
                    sshTunnel.close();
                    sshTunnel = null;
                }
                throw e;
            }
        }
        
        // A temporary key file is needed only for X.509 authentication with a client certificate.
        boolean usesDecryptedClientKey = connection.getSettings().getAuthMechanism().equals(AuthMechanism.X509) && connection.getSettings().usesClientCertificate();
        Path tmpDecryptedKeyPath = null;
        FileChannel tmpDecryptedKeyChannel = null;
        
        if (usesDecryptedClientKey) {           
            // One-element array so the dialog lambda, run synchronously on the SWT UI thread, can
            // hand back the chosen button; -1 remains if nothing set it.
            int[] button = new int[] { -1 };
            Display.getDefault().syncExec(() -> {
                button[0] = 
                    DialogUtils.showConfirm(Display.getDefault().getActiveShell(), 
                            "Client certificate private key is passphrase encrypted", 
                            "The private key of the client certificate you have chosen is encrypted using a passphrase. To start IntelliShell with an encrypted "
                                    + "private key, a temporary file must be created containing the decrypted private key to pass to the Mongo shell. After "
                                    + "starting IntelliShell, Studio 3T will immediately overwrite and erase the file.\n\n"
                                    + "Depending on the type of disk however, this may still leave traces of your decrypted private key on disk, even after "
                                    + "overwriting and erasing the file.\n\n"
                                    + "Do you want Studio 3T to create a temporary decrypted client certificate to start IntelliShell?", 
                            4, 
                            "intellishell.decrypt_private_key", 
                            new String[] {"Yes", "Cancel"}, 1, 1);
            });
            // Only index 0, the Yes button, goes on; any other result, including -1, closes the
            // tunnel and aborts the start.
            if(button[0] != 0) {
                StreamUtils.closeQuietly(sshTunnel);
                throw new Exception("Client certificate private key is passphrase encrypted.");
            }

            char[] keyPassphrase = settings.getClientKeyPassphrase().getPassword().toCharArray();
            // The temp file already exists here, so TRUNCATE_EXISTING empties it and SYNC makes
            // each write reach the storage device before write returns.
            tmpDecryptedKeyPath = Files.createTempFile("s3t-", ".key");
            tmpDecryptedKeyChannel = 
                    FileChannel.open(tmpDecryptedKeyPath, 
                            StandardOpenOption.READ, 
                            StandardOpenOption.WRITE,
                            StandardOpenOption.TRUNCATE_EXISTING,
                            StandardOpenOption.SYNC);

            String decryptedClientKey;
            try {
                // Decrypts with the stored passphrase and re-encodes the two returned component
                // lists as PEM text; a CertificateException is rethrown as a plain Exception with
                // a fixed message.
                Pair components = CertificateDecrypter.decrypt(settings.getClientCertificate(), keyPassphrase, null);
                decryptedClientKey = CertificateDecrypter.toPem((List)components.getFirst(), (List)components.getSecond());
            } catch (CertificateException e) {
                throw new Exception("Unable to decrypt client certificate");
            }
            // getBytes without an argument encodes with the platform default charset.
            tmpDecryptedKeyChannel.write(ByteBuffer.wrap(decryptedClientKey.getBytes()));
            // From here the settings handed to the process factory point at the decrypted file and
            // carry no passphrase.
            settings.setPassphrase((char[]) null, false);
            settings.setClientKeyPath(tmpDecryptedKeyPath.toString());

        }

        try {
            // If the executable cannot be started, the tunnel and temporary key file are cleaned
            // up and the IOException is replaced by a message naming the attempted command line
            // and where its path is configured.
            shellProcess = processFactory.create(settings);
        } catch (IOException e) {
            StreamUtils.closeQuietly(sshTunnel);
            if(usesDecryptedClientKey) {
                StreamUtils.closeQuietly(tmpDecryptedKeyChannel);
                tmpDecryptedKeyChannel.close();
                Files.delete(tmpDecryptedKeyPath);
            }
            // The settings location named depends on whether the connection uses global
            // preferences; on macOS the menu is the one named after the application, elsewhere it
            // is Edit.
            throw new Exception("Warning: " + AppInfo.getName() +
                " was unable to start the mongo shell executable." +
                "\n\n" +
                "This is an executable called 'mongo' on Mac and Linux systems or \n'mongo.exe' on Windows systems." +
                "\n\n" +
                "Attempted to execute:\n" +
                Joiner.on(' ').join(processFactory.getCommandLine()) + 
                "\n\n" +
                "Please review the settings on the 'MongoDB Tools' page in the " +
                (connection.getSettings().usesPreferences()
                    ? ("'Preferences...' dialog,\nwhich is accessible from the " +
                        (Platform.isMac() ? ("'" + AppInfo.getName() + "' application") : "'Edit'") +
                        " menu." + "\n") :
                    "'Connection Settings' dialog,\nwhich is accessible from the 'Connection Manager'")
                );
        }

        if(usesDecryptedClientKey) {
            // wait up to five seconds for the shell to produce output before removing the key file
            int loadStartTimeout = 50;
            int loadTimeout = 5000;
            // Polls every 50 ms, so at most 5000 / 50 = 100 sleeps; the loop ends as soon as any
            // byte of output is available.
            while(shellProcess.getInputStream().available() == 0 && loadTimeout > 0) {
                loadTimeout -= loadStartTimeout;
                Thread.sleep(loadStartTimeout);
            }

            // close and delete decrypted private key file           
            StreamUtils.closeQuietly(tmpDecryptedKeyChannel);
            tmpDecryptedKeyChannel.close();
            Files.delete(tmpDecryptedKeyPath);
        }

        progressReporter.endStep(opStart, true, false);
        
        // Set before any command is sent, since readResponse only loops while this is true.
        running = true;
        
        // Autoflushing writer, so each println reaches the shell at once; both streams use UTF-8.
        commandWriter = new PrintWriter(
            new OutputStreamWriter(shellProcess.getOutputStream(), StandardCharsets.UTF_8), true);
        outputReader = new BufferedReader(
            new InputStreamReader(shellProcess.getInputStream(), StandardCharsets.UTF_8));

        // Daemon threads, so a reader blocked on shell output does not keep the JVM alive.
        outputExecutor = Executors.newCachedThreadPool(DaemonThread.named("shell_output_reader"));

        // stop is registered before onClose, so the session is marked stopped when the process
        // exits.
        shellProcess.addExitListener(this::stop);
        shellProcess.addExitListener(onClose);

        // Collects the output of each startup command in order.
        ShellOutputBuilder outputBuilder = new ShellOutputBuilder();

        // When the rc-file option is on but the path is empty, the shell starts as without it.
        if(settings.hasMongoRcFile() && !Strings.isNullOrEmpty(settings.getMongoRcFile())) {
            String rcFilePath = settings.getMongoRcFile();
            if(!Strings.isNullOrEmpty(rcFilePath)) {
                String rcFileStep = "Loading mongorc.js file: " + rcFilePath;
                progressReporter.beginStep(rcFileStep);
                Logger.debug("Loading mongorc.js file: {0}", rcFilePath);
                // The rc file is loaded before the helper script, so the helper definitions are in
                // place after anything the rc file defines.
                outputBuilder.add(execute(new ShellRequest(buildRcLoadScript(StringEscaper.JAVASCRIPT.escape(rcFilePath)))));
                progressReporter.endStep(rcFileStep,true, false);

                String extensionsStep = "Loading Studio 3T shell extensions";
                progressReporter.beginStep(extensionsStep);
                loadShellExtensions(outputBuilder);
                progressReporter.endStep(extensionsStep, true, false);

                connectShell(connection, initialDatabase, outputBuilder, progressReporter);
            }
        }
        else {
            String extensionsStep = "Loading Studio 3T shell extensions";
            progressReporter.beginStep(extensionsStep);
            loadShellExtensions(outputBuilder);
            progressReporter.endStep(extensionsStep, true, false);

            connectShell(connection, initialDatabase, outputBuilder, progressReporter);
        }

        return outputBuilder.build();
    }

    /**
     * Reads the bundled helper script from the classpath and runs it in the shell after putting
     * the two UUIDs in place of its placeholders. If the resource cannot be read, the error is
     * logged and utilsLoaded stays false, so status and environment are never fetched for this
     * session.
     */
    private void loadShellExtensions(ShellOutputBuilder outputBuilder) {
        String shellExtensions = null;
        try {
            shellExtensions = Resources.toString(Resources.getResource("mega_shell_utils.js"), Charsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Unable to load mega shell utils.");
        }

        if(shellExtensions != null) {
            // replaceFirst treats its arguments as a regular expression and a replacement pattern,
            // but the placeholders and UUIDs hold only letters, digits, underscores and @, so they
            // act literally.
            String scriptFormatted = shellExtensions
                    .replaceFirst("@GET_STATUS_UUID@", getStatusUuid)
                    .replaceFirst("@CAPTURE_ENV_UUID@", captureEnvUuid);
            outputBuilder.add(execute(new ShellRequest(scriptFormatted)));
            utilsLoaded = true;
        }
    }

    /**
     * Escapes the name and returns an assignment that points db at that database on the same
     * connection.
     */
    private String selectDatabaseCommand(String dbName) {
        return String.format("db = db.getSiblingDB(\"%s\")", StringEscaper.JAVASCRIPT.escape(dbName));
    }

    /**
     * Sends an empty command as the preamble; both boolean arguments true plus the preamble flag
     * let execute fetch status and capture the environment even though preambleSent is still
     * false. Every path through connectShell that does not throw calls this exactly once, always
     * before any exit command.
     */
    private void initializeShell(ShellOutputBuilder outputBuilder, ProgressReporter progressReporter) {
        String step = "Initializing shell";
        progressReporter.beginStep(step);
        ShellRequest send = new ShellRequest("", true, true);
        send.flags.add(RequestFlag.IS_PREAMBLE_SEND_CMD);
        outputBuilder.add(execute(send));
        preambleSent = true;
        progressReporter.endStep(step, true, false);
    }

    /**
     * Points the shell's db at the server, through the tunnel's local address when SSH is used,
     * then authenticates if the settings require it. Success is judged from output text: the
     * connect output must end with the database name and auth must print 1. On any failure the
     * output is recorded, the shell is still initialized, and then exit is sent to the shell.
     */
    private void connectShell(Connection connection, String dbName, ShellOutputBuilder outputBuilder, ProgressReporter progressReporter) {
        String opConnect = "Connecting shell to \"" + connection.getName() + "\"";
        progressReporter.beginStep(opConnect);

        String serverName = server.getHostAddress();
        int serverPort = server.getPort();

        if (connection.getSettings().usesSshTunnel()) {
            // The tunnel from start() is reused while it is still open; otherwise it is reopened
            // from the connection's settings.
            boolean tunnelNeedsReopen = sshTunnel == null || !sshTunnel.isOpen();

            if (tunnelNeedsReopen) {
                // Errors from closing the old tunnel are ignored so the reopen is still attempted.
                try {
                    sshTunnel.close();
                } catch (Exception e) { }

                try {
                    sshTunnel = SshTunnelFactory.forSettings(connection.getSettings()).open(serverName, serverPort);
                } catch (SshTunnelException e) {
                    // On failure the tunnel is closed if possible and the error surfaces as an
                    // unchecked RuntimeException carrying the SSH message.
                    try {
                        sshTunnel.close();
                    } catch (Exception e2) { }

                    throw new RuntimeException("SSH tunnel error: " + e.getMessage(), e);
                }
            }

            serverName = sshTunnel.getLocalHost();
            serverPort = sshTunnel.getLocalPort();
        }

        // A null or blank name falls back to the "test" database. Note that start() passes
        // initialDatabase in as dbName.
        String databaseName = Strings.nullToEmpty(dbName).trim().isEmpty() ? "test" : dbName;
        
        // The shell prints the resulting db object's name as the last output line, which is
        // checked below.
        String connectCommand = String.format("db = new Mongo(\"%s:%s\").getDB(\"%s\")", serverName, serverPort, databaseName);
        ShellOutput shellOutput = execute(new ShellRequest(connectCommand, false, false));

        boolean openedConnection = false;

        // Example: output "connecting to x\nsales" with databaseName "sales" gives two lines; the
        // last matches, so the recorded output is "connecting to x\n" with a count of 1. Empty
        // output splits into one empty string, which never equals the nonblank name, so it counts
        // as failure.
        String[] outputLines = shellOutput.getText().split("\n");
        if (outputLines.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < outputLines.length - 1; i++) {
                sb.append(outputLines[i]);
                sb.append('\n');
            }
            
            openedConnection = Strings.nullToEmpty(outputLines[outputLines.length - 1]).trim().equals(databaseName);
            if(openedConnection) {
                // Opening the connection was successful.
                shellOutput = new ShellOutput(sb.toString(), outputLines.length - 1);
                outputBuilder.add(shellOutput);
            }
            else {
                // Opening the connection failed.
                outputBuilder.add(shellOutput);
            }
        }

        // Ends the connect step as failed when no matching last line came back.
        progressReporter.endStep(opConnect, openedConnection, false);        
        
        if (openedConnection) {
            ConnectionSettings connSettings = connection.getSettings();

            if (connSettings.needsAuthentication()) {
                String stepAuthenticate = "Authenticating shell";
                progressReporter.beginStep(stepAuthenticate);

                // Authentication runs against the configured auth database; when that differs from
                // the target, the shell switches to it for the auth call and back to the target
                // afterwards.
                boolean authDbDiffer =
                    connSettings.getAuthDatabase() != null &&
                    !connSettings.getAuthDatabase().equals(databaseName);

                if (authDbDiffer) {
                    String authDbCommand = selectDatabaseCommand(connSettings.getAuthDatabase());
                    shellOutput = execute(new ShellRequest(authDbCommand, false, false));

                    String authCommand = buildAuthCommand(connSettings);
                    shellOutput = execute(new ShellRequest(authCommand, false, false));

                    String result = Strings.nullToEmpty(shellOutput.getText()).trim();

                    // The auth call prints 1 on success; any other text, such as an error message,
                    // counts as failure and is reused in the message shown.
                    boolean successfulAuth = result.equals("1");

                    progressReporter.endStep(stepAuthenticate, successfulAuth, false);
                    
                    if (successfulAuth) {
                        outputBuilder.add(new ShellOutput("authenticated\n", 1));
                    
                        String selectDbCommand = selectDatabaseCommand(databaseName);
                        // Output of the switch back is discarded; only the authenticated line was
                        // added.
                        shellOutput = execute(new ShellRequest(selectDbCommand, false, false));

                        initializeShell(outputBuilder, progressReporter);
                    }
                    else {
                        StringBuilder errorMessage = new StringBuilder("Authentication Failed.\n\n");

                        boolean userGssOrLdap = false;
                        boolean userGss = false;
                        // KERBEROS falls through into LDAP, so it sets both flags; LDAP sets only
                        // userGssOrLdap, and every other mechanism sets neither.
                        switch (connSettings.getAuthMechanism()) {
                            case KERBEROS: userGss = true;
                            case LDAP: userGssOrLdap = true;
                                break;
                        }

                        // The checks run in order, so the unsupported-mechanism hint takes
                        // precedence over the password and Kerberos messages.
                        if (userGssOrLdap && (result.contains("Missing expected field \"mechanism\"") ||
                                result.contains("Unsupported mechanism") ||
                                result.contains("mechanism GSSAPI is not supported") ||
                                result.contains("mechanism support not")))
                        {
                            errorMessage.append("KERBEROS and LDAP authentication methods are not supported by the currently configured mongo shell.\n\n" +
                                    "Please configure Studio 3T to use the Enterprise shell:\n\n" +
                                    "You can download it at:\nhttps://www.mongodb.com/download-center?jmp=nav#enterprise");
                        }
                        else if (!connSettings.allowsEmptyPassword() && result.contains("Missing expected field \"pwd\"")) {
                            errorMessage.append("Password is explicitly required for an IntelliShell connection with the given authentication method  and configuration.");
                        }
                        else if (userGss) {
                            // For Kerberos the shell's text is followed by a note contrasting the
                            // configured user with the local account from the user.name system
                            // property.
                            errorMessage.append(String.format("%s%n%nYou are attempting to authenticate as '%s' but are logged in as '%s'.%nThis mode is not supported in some configurations.%n%nYou may need to explicitly obtain the Kerberos ticket for '%s'.%nKerberos tickets can be obtained by using the 'kinit' or the 'klist' program from your shell or command line.", result, connSettings.getUsername(), System.getProperty("user.name"), connSettings.getUsername()));
                        }
                        else {
                            errorMessage.append(result);
                        }
                        outputBuilder.add(new ShellOutput(errorMessage.toString(), true));

                        initializeShell(outputBuilder, progressReporter);
                        
                        // Sent only after initialization, so status and environment have been
                        // gathered once before the shell is told to exit.
                        execute(new ShellRequest("exit", false, false));
                    }
                }
                else {
                    String authCommand = buildAuthCommand(connSettings);
                    shellOutput = execute(new ShellRequest(authCommand, false, false));

                    String result = Strings.nullToEmpty(shellOutput.getText()).trim();

                    boolean successfulAuth = result.equals("1");

                    progressReporter.endStep(stepAuthenticate, successfulAuth, false);
                    
                    if (successfulAuth) {
                        outputBuilder.add(new ShellOutput("authenticated\n", 1));
                        
                        initializeShell(outputBuilder, progressReporter);
                    }
                    else {
                        outputBuilder.add(new ShellOutput("authentication failed, please review connection settings.\n", 1, true));

                        initializeShell(outputBuilder, progressReporter);

                        execute(new ShellRequest("exit", false, false));
                    }
                }
            }
            else {
                initializeShell(outputBuilder, progressReporter);
            }
        }
        else {
            initializeShell(outputBuilder, progressReporter);

            execute(new ShellRequest("exit", false, false));
        }
    }
    
    /**
     * Builds the JavaScript auth call for the configured mechanism, escaping each user-supplied
     * value for a double-quoted JavaScript string. Kerberos, LDAP and X.509 authenticate against
     * $external; SHA-1, SHA-256 and any other mechanism use db.auth on the current database.
     */
    private String buildAuthCommand(ConnectionSettings settings) {

        String authCommand = "";
        AuthMechanism authMechanism = settings.getAuthMechanism();
        if (authMechanism == AuthMechanism.KERBEROS) {
            // Fields are joined with ", ", e.g. mechanism: "GSSAPI", user: "u", serviceName: "s"
            // when no password is stored.
            List passMech = new ArrayList(4);
            passMech.add("mechanism: \"GSSAPI\"");
            passMech.add(String.format("user: \"%s\"", StringEscaper.JAVASCRIPT.escape(settings.getUsername())));
            // The password is read through a callback with its characters and included only when
            // non-empty.
            settings.getPasswordHolder().withChars(chars -> {
                if(chars != null && chars.length > 0) {
                    passMech.add(String.format("pwd: \"%s\"", StringEscaper.JAVASCRIPT.escape(new String(chars))));
                }
            });

            passMech.add(String.format("serviceName: \"%s\"", StringEscaper.JAVASCRIPT.escape(settings.getServiceName())));
            authCommand = String.format("db.getSiblingDB(\"$external\").auth({%s})", String.join(", ", passMech));
        } else if (authMechanism == AuthMechanism.LDAP) {
            // digestPassword false sends the password as given, which PLAIN authentication needs.
            authCommand = String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\", digestPassword: false});", StringEscaper.JAVASCRIPT.escape(settings.getUsername()), StringEscaper.JAVASCRIPT.escape(settings.getPasswordHolder().getPassword()));
        } else if(authMechanism == AuthMechanism.SHA1 || authMechanism == AuthMechanism.SHA256) {
            authCommand = String.format("db.auth(\"%s\", \"%s\");", StringEscaper.JAVASCRIPT.escape(settings.getUsername()), StringEscaper.JAVASCRIPT.escape(settings.getPasswordHolder().getPassword()));
        } else if(authMechanism == AuthMechanism.X509) {
            // An empty username leaves the user field out of the X.509 auth document.
            if(settings.getUsername().isEmpty()) {
                authCommand = "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
            }
            else {
                authCommand = String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});", StringEscaper.JAVASCRIPT.escape(settings.getUsername()));
            }
        } else {
            // Fallback for any other mechanism, in the same form as SHA-1 and SHA-256.
            authCommand = String.format("db.auth(\"%s\", \"%s\");", StringEscaper.JAVASCRIPT.escape(settings.getUsername()), StringEscaper.JAVASCRIPT.escape(settings.getPasswordHolder().getPassword()));
        }

        return authCommand;
    }

    /**
     * Sends one request and returns its output, then optionally refreshes status and environment.
     * Calls from start() run without the lock; the public execute holds it, so only one request
     * talks to the process at a time.
     */
    private ShellOutput execute(ShellRequest request) {
        Logger.debug("Executing '" + request + "'");
        long start = System.currentTimeMillis();

        // The reader is submitted before the command is written, so it is waiting when the first
        // output line arrives.
        Future<ShellOutput> outputFuture = outputExecutor.submit(this::readResponse);

        commandWriter.println(request.command);
        // The shell evaluates the quoted sentinel and echoes it, so readResponse stops at that
        // line and a command's output is exactly what comes before it.
        commandWriter.println(wrapWithSentinel(request.marker));

        ShellOutput shellOutput = null;
        try {
            // Blocks until the sentinel is read or reading stops; an interrupt or a reader failure
            // yields empty output with zero lines instead of an exception.
            shellOutput = outputFuture.get();
        } catch (InterruptedException e) {
            shellOutput = new ShellOutput("", 0);
        } catch (ExecutionException e) {
            Logger.error(e.getCause());
            shellOutput = new ShellOutput("", 0);
        }
        
        Logger.debug("Execution took " + (System.currentTimeMillis() - start) + "ms");

        // Follow-up queries run only while the shell is up and the helper script is loaded, and
        // only if the request asked for them; their responses are read on this thread directly.
        if (running && utilsLoaded && (request.fetchStatus || request.captureEnv)) {
            try {
                if(request.fetchStatus) {
                    ShellRequest getStatusReq = new ShellRequest(getStatusCommand);
    
                    start = System.currentTimeMillis();
                    commandWriter.println(getStatusReq.command);
                    commandWriter.println(wrapWithSentinel(getStatusReq.marker));
    
                    ShellOutput statusOutput = readResponse();
                    DocumentTree parsedStatus = null;
                    try {
                        // The status helper prints a JSON document; its fields are cast to Boolean
                        // and String, and any failure there, such as a missing field, lands in the
                        // outer catch.
                        parsedStatus = jsonParser.parse(statusOutput.getText(), false);
                    } catch (JsonValidationException e1) {
                        Logger.error(e1, "Unable to parse status '" + statusOutput.getText() + "'." );
                    }
    
                    if(parsedStatus != null) {
                        shellStatus = new ShellStatus((Boolean) parsedStatus.getField("statusOk").getValue(),
                                (String) parsedStatus.getField("host").getValue(),
                                (String) parsedStatus.getField("process").getValue(),
                                (String) parsedStatus.getField("version").getValue(),
                                (String) parsedStatus.getField("state").getValue(),
                                (String) parsedStatus.getField("db").getValue(),
                                (String) parsedStatus.getField("users").getValue());
                        
                        Logger.debug("Got shell status in " + (System.currentTimeMillis() - start) + "ms");
                    }
                    
                    // Carries shellStatus even when this parse failed, in which case it is the
                    // last good status or null.
                    shellOutput = new ShellOutput(shellOutput.getText(), 
                            shellOutput.getLineCount(),
                            shellStatus);
                }
                
                // Environment capture waits until the preamble has run, except for the preamble
                // request itself.
                if(request.captureEnv && (request.flags.contains(RequestFlag.IS_PREAMBLE_SEND_CMD) || preambleSent)) {
                    ShellRequest captureEnvReq = new ShellRequest(captureEnvCommand);
                    
                    commandWriter.println(captureEnvReq.command);
                    commandWriter.println(wrapWithSentinel(captureEnvReq.marker));
    
                    Stopwatch stopwatch = Stopwatch.createStarted();
                    ShellOutput capturedScope = readResponse();
                    Logger.debug("Captured shell env in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
                    
                    Document parseResult = null;
                    try {
                        final String filteredText = filterOutput(capturedScope.getText());
                        // The captured document maps each scope path to a list of entries, each a
                        // list of name, type and optional value. Example: ["x", "number", "5"]
                        // becomes ShellEnvEntry("x", "number", "5"), while ["f", "function"] gets
                        // the value "".
                        parseResult = DocumentConverter.convert(jsonParser.parse(filteredText, false));
                    } catch (JsonValidationException e) {
                        Logger.error(e, "Unable to parse captured env for commands '" + request.command  + "':\n" + capturedScope.getText() + "\n");
                    }
    
                    if (parseResult != null) {
                        // A fresh map replaces the old one only after a successful parse, so a
                        // failed capture keeps the previous environment.
                        shellEnv = new HashMap();
                        
                        for (Map.Entry entry : (Set<Map.Entry>) (Set) parseResult.entrySet()) {
                            List entryValue = (List) entry.getValue();
                            List scopeEntry = new ArrayList();
                            for (List aValue : (List<List>) entryValue) {
                                String name = (String) aValue.get(0);
                                boolean isInternal = false;
                                for (String internalCommand: internalCommands) {
                                    // Captured names are bare identifiers without "()", so the
                                    // name with "()" is compared. For example,
                                    // "t3_getStatus_<uuid>" is hidden from the env.
                                    if (internalCommand.equals(name + "()")) {
                                        isInternal = true;
                                        break;
                                    }
                                }
                                
                                if (!isInternal) {
                                    String type = (String) aValue.get(1);
                                    String value = "";
                                    if (aValue.size() > 2) {
                                        value = (String) aValue.get(2);
                                    }
    
                                    scopeEntry.add(new ShellEnvEntry(name, type, value));
                                }
                            }
    
                            String path = (String) entry.getKey();
                            shellEnv.put(path, scopeEntry);
                        }
                        Logger.debug("Updated shell env in " + stopwatch.stop().elapsed(TimeUnit.MILLISECONDS) + " ms in total.");
                    }
                }
            } catch (Exception e) {
                // Errors in status or environment handling are printed and leave the command's own
                // output unchanged.
                e.printStackTrace();
            }
        }

        // A missing duration is only logged; the output is returned as is.
        if(shellOutput.getDuration() == null) {
            Logger.debug("MongoShellImpl.executeRequest(): shellOutput.duration = null");
        }
        
        return shellOutput;
    }
    
    /**
     * Splits on newlines, drops lines starting with the readMode warning, and appends a newline
     * after each kept piece. Example: "a\n" splits into "a" and "" and returns "a\n\n". Unlike the
     * exact match in readResponse, this drops any line beginning with that text.
     */
    private String filterOutput(String input) {
        StringBuilder filteredOutput = new StringBuilder();
        Splitter
        .on('\n')
        .splitToList(input)
        .stream()
        .filter(line -> !line.startsWith("Cannot use 'commands' readMode"))
        .forEach(nonError -> {
            filteredOutput
                .append(nonError)
                .append('\n');
        });
        return filteredOutput.toString();
    }

    /**
     * Reads lines until one starts with sentinelPrefix; that line is consumed and not returned.
     * Lines in ignoredOutputLines are skipped and not counted, and each kept line gets a newline.
     * If running becomes false, it returns whatever was gathered so far.
     */
    private ShellOutput readResponse() {
        String line;
        StringBuilder sb = new StringBuilder();
        int lines = 0;

        long pauseTime = 10;

        while (running) {
            try {
                // An IOException is logged, then after a 10 ms pause the read is retried.
                line = outputReader.readLine();
            } catch (IOException e) {
                Logger.warn(e, "Encountered exception reading shell output.");
                pause(pauseTime);
                continue;
            }

            if (line != null) {
                if (line.startsWith(sentinelPrefix)) {
                    break;
                }
     
                if (ignoredOutputLines.contains(line)) {
                    Logger.debug("Ignored line '" + line + "'.");
                    continue;
                }

                sb.append(line);
                sb.append('\n');
                lines++;
            } 
            else {
                // A null line means end of stream; the loop sleeps and polls until stop() clears
                // running.
                pause(pauseTime);
            }
        }

        return new ShellOutput(sb.toString(), lines);
    }

    /**
     * An interrupt during the sleep is logged and not rethrown; catching it clears the thread's
     * interrupt flag, and the caller keeps looping.
     */
    private void pause(long pause) {
        try {
            Thread.sleep(pause);
        } catch (InterruptedException e1) {
            Logger.debug(e1, "Interrupted during inter read pause.");
        }
    }
    
    /**
     * Defaults needReturn to true.
     */
    @Override
    public ShellOutput execute(String command) {
        return execute(command, true);
    }

    @Override
    public ShellOutput execute(String command, boolean needReturn) {
        if (!running) {
            return new ShellOutput("Mongo process is not running.");
        }

        // strip removes Unicode whitespace at both ends; a null command counts as empty.
        String trimmed = Strings.nullToEmpty(command).strip();
        if(trimmed.isEmpty()) {
            return new ShellOutput("There are no commands to execute");
        }
        
        executeLock.lock();
        try {
            return execute(new ShellRequest(trimmed, needReturn));
        }
        finally {
            executeLock.unlock();
        }
    }

    /**
     * Returns a JavaScript string literal of sentinelPrefix, "@" and the marker; when the shell
     * echoes it, the printed line starts with sentinelPrefix.
     */
    private String wrapWithSentinel(String marker) {
        return "\"" + sentinelPrefix + "@" + marker + "\"";
    }

    @Override
    public Map getEnvironment() {
        executeLock.lock();
        try {
            return shellEnv;
        } finally {
            executeLock.unlock();
        }
    }

    @Override
    public ShellStatus getStatus() {
        executeLock.lock();
        try {
            return shellStatus;
        } finally {
            executeLock.unlock();
        }
    }

    /**
     * Returns at once when already stopped, so the exit listener calling it after an explicit stop
     * does nothing. Clearing running first ends readResponse loops; shutting down the executor
     * stops new reader tasks from starting.
     */
    @Override
    public void stop() {
        if(!running) 
            return;
        this.running = false;
        shellProcess.stop();
        if (sshTunnel != null) {
            try {
                sshTunnel.close();
            } catch (IOException e) {
                Logger.warn(e);
            }
            sshTunnel = null;
        }

        if (outputExecutor != null) {
            outputExecutor.shutdown();
        }
    }
    
    /**
     * True from the end of process launch in start() until stop() runs.
     */
    public boolean isRunning() {
    	return running;
    }
}
