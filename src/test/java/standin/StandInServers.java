package standin;

import java.io.File;

/**
 * Starts the stand-in server and points every server setting of the code at it.
 */
public class StandInServers {
	/**
	 * The server binds a free port, so these URLs exist only once it has started.
	 */
	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server"));
		System.setProperty("new_tv.games_catalog_url", server.url("/kinovk/game_android2.php?tv=russianhd"));
		System.setProperty("motility.ad_server_url", server.url("/mot/get"));
		System.setProperty("playads.server_url", server.url("/playads"));
		return server;
	}
}
