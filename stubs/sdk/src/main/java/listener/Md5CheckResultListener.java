// Stand-in for the update library's MD5 check listener.
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
