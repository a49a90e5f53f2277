package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * Stands for the Active Directory server that ums.AdConfig, ums.UserLookup and ims.ModeratorStore
 * search: an UnboundID in-memory LDAP server loaded from directory.ldif beside this file.
 * main listens on 127.0.0.1:389, the port AdConfig connects to, or on the port given.
 */
public class DirectoryServer {
	public static final String LDIF = "stubs/standin/directory.ldif";

	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// AD's classes and attributes are not in the standard schema
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getByName("127.0.0.1"), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, LDIF);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 389);
		System.out.println("directory stand-in on 127.0.0.1:" + server.getListenPort());
	}
}
