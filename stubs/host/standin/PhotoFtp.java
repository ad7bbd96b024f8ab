// Stand-in for the FTP server that holds the drivers' photos (mpnm/img/<phone>.jpg),
// built on Apache FtpServer: one read-only user with the app's own credentials,
// listening on 127.0.0.1 with passive data connections on loopback.
package standin;

import java.io.File;
import java.util.List;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

public class PhotoFtp {
    public static final String USER = "ftpuser";
    public static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    /** Starts the server; stop it with the returned server's stop(). */
    public static FtpServer start(int port, File root) {
        try {
            DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
            data.setPassiveAddress("127.0.0.1");
            data.setPassiveExternalAddress("127.0.0.1");

            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(port);
            listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

            // No users file: the one user lives in memory only.
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser user = new BaseUser();
            user.setName(USER);
            user.setPassword(PASSWORD);
            user.setHomeDirectory(root.getAbsolutePath());
            // No WritePermission: the user can only read.
            List<Authority> rights = List.of(new ConcurrentLoginPermission(0, 0), new TransferRatePermission(0, 0));
            user.setAuthorities(rights);
            users.save(user);

            FtpServerFactory factory = new FtpServerFactory();
            factory.addListener("default", listener.createListener());
            factory.setUserManager(users);
            FtpServer server = factory.createServer();
            server.start();
            return server;
        } catch (FtpException e) {
            throw new IllegalStateException("cannot start the photo FTP server on 127.0.0.1:" + port, e);
        }
    }

    public static void main(String[] args) {
        File root = new File(args.length > 0 ? args[0] : "stubs/data/ftp");
        start(21, root);
        System.out.println("PhotoFtp on 127.0.0.1:21, root " + root.getAbsolutePath());
    }
}
