// Stand-in for the LoadControler of the android.http request library: the handle RequestManager.post
// returns. The app only keeps it, so it has no members.
package android.http;

public class LoadControler {
}
