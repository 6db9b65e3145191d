// Stand-in for the members backend (the real server cannot be had here): one group of routes.
package standin.server;

/** A group of endpoints; list new groups in StandInServer.GROUPS. */
public interface Routes {
    void register(StandInServer s);
}
