package org.ixrelix.server;

import java.io.IOException;

public class ServerFactory {
	/**
	 * Standard static method for the creation of a new
	 * server with the default settings and <strong>without</strong>
	 * starting it. If you want to start sending messages, you MUST call
	 * the Server.start() method first.
	 * 
	 * @return
	 * @throws IOException
	 */
	public static final Server createDefault() throws IOException
	{
		return create( Configuration.createDefault() );
	}
	
	/**
	 * Standard static method for the creation of a server with
	 * non-default settings -- and <strong>without</strong>
	 * starting it. If you want to start sending messages, you MUST call
	 * the Server.start() method first.
	 *  
	 * @param configuration
	 * @return
	 * @throws IOException
	 */
	public static final Server create(Configuration configuration) throws IOException {
		// Returns an initialised but unstarted server. If init fails, it throws IOException
		// instead.
		Server server = new DefaultServerImpl();
		server.init(configuration);
		return server;
	}
}
