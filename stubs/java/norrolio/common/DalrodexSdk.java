/* Stand-in for the exchange (cross-promotion) SDK's DalrodexSdk: init completes at once, showCatalog opens the
 * catalog screen (CatalogActivity) with the flags given. */
package norrolio.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import norrolio.common.services.sync.SyncAdapterProvider;

public class DalrodexSdk {

    public enum DalrodexInitResult {
        SUCCESS, TIMEOUT, INTERRUPTED, FAILURE
    }

    private static volatile boolean sFailNextInit;

    /** Tests only: the next init's Future fails (its get() throws ExecutionException). */
    public static void failNextInit() {
        sFailNextInit = true;
    }

    public static Future<DalrodexInitResult> init(Application app, int timeoutMs,
            List<SyncAdapterProvider.SyncAdapterCategory> unblockedCategories) {
        CompletableFuture<DalrodexInitResult> result = new CompletableFuture<>();
        if (sFailNextInit) {
            sFailNextInit = false;
            result.completeExceptionally(new IllegalStateException("exchange init failure set by a test"));
        } else {
            result.complete(DalrodexInitResult.SUCCESS);
        }
        return result;
    }

    public static void showCatalog(Context context, Bundle extras, int flags) {
        Intent intent = new Intent(context, CatalogActivity.class).addFlags(flags);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
