package util;

/**
 * Stand-in for the in-app billing sample's broadcast receiver: only the listener type that
 * MainActivity implements. No store sends purchase updates here.
 */
public class IabBroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
