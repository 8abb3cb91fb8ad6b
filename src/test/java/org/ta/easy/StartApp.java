package org.ta.easy;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.ServicesTable;
import org.ta.easy.utils.base.UserTable;

import stub.TaxiServer;

/**
 * The app's start: runs the server replacement, stores a service at 127.0.0.1 and its customer,
 * launches the manifest's launcher activity with a route of two addresses, lets it run until the
 * price is in and prints the screen's visible texts. `mvn test -Dtest=StartApp`
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static final String ROUTE = "[{\"street\":\"Khreshchatyk\",\"house\":\"1\",\"lat\":50.4501,\"lng\":30.5234},"
            + "{\"street\":\"Peremohy Ave\",\"house\":\"37\",\"lat\":50.4488,\"lng\":30.4570}]";

    /**
     * Stores the service and the customer, as signing in would, and launches the app with the route,
     * its shared state new as in a new process.
     */
    public static Activity launch(String route) throws ClassNotFoundException {
        TaxiService.getInstance().set_ProposePrice(0);
        TaxiService.getInstance().setId_route("-1", 0);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        ContentValues service = new ContentValues();
        service.put(ServicesTable.Columns.ID, 1);
        service.put(ServicesTable.Columns.PROTOCOL, "https");
        service.put(ServicesTable.Columns.IP, "127.0.0.1");
        service.put(ServicesTable.Columns.FORMAT, "json");
        service.put(ServicesTable.Columns.DETAIL, "light");
        resolver.insert(ServicesTable.CONTENT_URI, service);
        ContentValues user = new ContentValues();
        user.put(UserTable.Columns.PHONE, "380501112233");
        user.put(UserTable.Columns.CODE, "1234");
        resolver.insert(UserTable.CONTENT_URI, user);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("route", route);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void start() throws Exception {
        TaxiServer.start();
        Activity activity = launch(ROUTE);
        Await.until(() -> ((TextView) activity.findViewById(R.id.cost)).length() > 0);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
