/* Stand-in for the exchange SDK's SyncAdapterProvider: only the category enum the app passes (all of it) to DalrodexSdk.init. */
package norrolio.common.services.sync;

public class SyncAdapterProvider {

    public enum SyncAdapterCategory {
    }
}
