/* Stand-in for the exchange SDK's catalog screen, which DalrodexSdk.showCatalog opens: an empty activity. */
package norrolio.common;

import android.app.Activity;

public class CatalogActivity extends Activity {
}
