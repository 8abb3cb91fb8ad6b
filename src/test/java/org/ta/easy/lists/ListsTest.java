/*
 * Drives each list adapter in a Robolectric activity: a test feeds it model objects built from
 * JSON or from provider rows, shows them in a RecyclerView used as the activity's content, lays
 * the list out at a fixed 1000 by 2000 size and reads the bound row views back. Row texts are
 * joined into one space-separated string, drawables are identified by the resource they were
 * created from, and popup menus are read from the latest one Robolectric recorded. Click and menu
 * listeners write the adapter position into the shared clicked field. rebind binds a holder to a
 * different item, to check that values from the earlier item are cleared.
 */
package org.ta.easy.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.ta.easy.R;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.History;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.MessagesTable;
import org.ta.easy.view.recycler.RecyclerCardsListAdapter;
import org.ta.easy.view.recycler.RecyclerCarsListAdapter;
import org.ta.easy.view.recycler.RecyclerDriversListAdapter;
import org.ta.easy.view.recycler.RecyclerHistoryListAdapter;
import org.ta.easy.view.recycler.RecyclerMessagesListAdapter;
import org.ta.easy.view.recycler.RecyclerTariffListInfo;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Starts at -1, so a listener that never fires fails any check against position 0 or above.
     */
    private int clicked = -1;

    @Test
    public void drivers() throws Exception {
        TaxiService.getInstance().setIp("127.0.0.1");
        RecyclerDriversListAdapter adapter = new RecyclerDriversListAdapter(activity);
        adapter.setOnRecyclerViewClickListener((v, p) -> clicked = p);
        // The second driver has only a numeric rate: no name, photos or blocked flag.
        adapter.setDataChanged(Arrays.asList(new Driver(json("{name: 'Ann', car: 'Kia', color: 'red', number: 'AA1',"
                + " rate: '4.756', photo: 'a.png', car_photo: 'b.png', blocked: true}")), new Driver(json("{rate: 5}"))));
        RecyclerView list = show(adapter, adapter.getLayoutManager());
        // The rate '4.756' shows as "4.7", so it is cut to one decimal; rounding would give "4.8".
        assertEquals("Ann Kia red AA1 4.7", texts(row(list, 0), R.id.driver, R.id.car, R.id.color, R.id.number, R.id.rate));
        // The blocked driver's status shows the lock icon, while the driver without the flag shows
        // the star.
        assertEquals(R.drawable.ic_lock_alert, icon(row(list, 0), R.id.status));
        assertEquals(R.drawable.ic_star, icon(row(list, 1), R.id.status));
        assertClicks(list, 1);
        // Binds the first driver's holder to the second driver, who has no photos; the null
        // drawables show that the first driver's images are not left behind.
        View rebound = rebind(list, 0, 1);
        assertNull(((ImageView) rebound.findViewById(R.id.img_driver)).getDrawable());
        assertNull(((ImageView) rebound.findViewById(R.id.img_car)).getDrawable());
    }

    @Test
    public void cars() throws Exception {
        RecyclerCarsListAdapter adapter = new RecyclerCarsListAdapter(activity);
        adapter.setOnRecyclerViewClickListener((v, p) -> clicked = p);
        adapter.setDataChanged(Arrays.asList(new Driver(json("{car: 'Kia'}")),
                new Driver(json("{car: 'VW', color: 'blue', number: 'BB2'}"))));
        RecyclerView list = show(adapter, adapter.getLayoutManager());
        assertEquals("VW blue BB2", texts(row(list, 1), R.id.car, R.id.color, R.id.number));
        assertClicks(list, 1);
    }

    @Test
    public void history() throws Exception {
        // The currency is set on the singleton and shows after the price, joined by a non-breaking
        // space.
        TaxiService.getInstance().setCurrency("EUR");
        String home = "{street: 'Main', house: '1', lat: 1, lng: 2}";
        RecyclerHistoryListAdapter adapter = new RecyclerHistoryListAdapter(activity);
        MenuItem[] chosen = new MenuItem[1];
        adapter.setOnRecyclerViewClickListener((v, p) -> clicked = p);
        // Records the item only for position 1, so a menu event reported for any other row leaves
        // null and the assertSame fails.
        adapter.setOnRecyclerViewMenuListener((v, p, item) -> chosen[0] = p == 1 ? item : null);
        adapter.setDataChanged(Arrays.asList(new History(json("{date: '2024-07-15', time: '10:30-10:45', price: '12.50',"
                + " roads: [" + home + ", {street: 'Oak', house: '5'}]}")),
                new History(json("{date: '2024-08-01', time: '9:00', roads: [" + home + ", " + home + "]}"))));
        RecyclerView list = show(adapter, adapter.getLayoutManager());
        // The date shows as month/day, the time keeps only the part before the dash ("10:30-10:45"
        // gives "10:30"), and the start street appears as "main" while the finish keeps "Oak".
        assertEquals("07/15 10:30 main 1 - Oak 5 12.50\u00a0EUR", texts(row(list, 0),
                R.id.history_date, R.id.history_time, R.id.start, R.id.finish, R.id.cost));
        assertEquals("main 1", texts(row(list, 1), R.id.start));
        // The second order's two road points are the same address, and its finish view is GONE.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.finish).getVisibility());
        assertClicks(list, 1);
        MenuItem repeat = menu(list, 1).findItem(R.id.menu_repeat);
        // Calls the popup's item listener directly with the repeat item, as if the user had picked
        // it.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(repeat);
        assertSame(repeat, chosen[0]);
    }

    @Test
    public void messages() {
        for (String title : new String[] {"Hi", "News"}) {
            ContentValues row = new ContentValues();
            row.put(MessagesTable.Columns.TITLE, title);
            row.put(MessagesTable.Columns.MESSAGE, "Welcome");
            activity.getContentResolver().insert(MessagesTable.CONTENT_URI, row);
        }
        List<Message> items = new ArrayList<>();
        // A null projection returns all columns; try-with-resources closes the cursor once the
        // messages are built from it.
        try (Cursor c = activity.getContentResolver().query(MessagesTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                items.add(new Message(c));
            }
        }
        RecyclerMessagesListAdapter adapter = new RecyclerMessagesListAdapter(activity);
        adapter.setDataChanged(items);
        RecyclerView list = show(adapter, adapter.getLayoutManager());
        assertEquals("Hi Welcome", texts(row(list, 0), R.id.title, R.id.message));
        assertEquals("News Welcome", texts(row(list, 1), R.id.title, R.id.message));
        // a short list keeps against the bottom edge
        assertEquals(2000, row(list, 0).getBottom());
    }

    @Test
    public void cards() throws Exception {
        // The third card is neither default nor verified, and its lower-case type 'amex' maps to
        // the generic card icon.
        List<Cards> cards = Arrays.asList(new Cards(json("{number: '**11', type: 'Visa', is_default: true, verified: true}")),
                new Cards(json("{number: '**22', type: 'MasterCard', verified: true}")),
                new Cards(json("{number: '**33', type: 'amex'}")));
        // deleteCard true is the mode whose menu offers delete; the test at its end builds the
        // false mode to compare.
        RecyclerView list = cards(cards, true);
        assertEquals(R.drawable.ic_card_visa, icon(row(list, 0), R.id.type));
        assertEquals(R.drawable.ic_card_mastercard, icon(row(list, 1), R.id.type));
        assertEquals(R.drawable.ic_card_other, icon(row(list, 2), R.id.type));
        assertEquals("**11 Default", texts(row(list, 0), R.id.card_number, R.id.marker));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.marker).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.marker).getVisibility());
        // The unverified card shows its number and marker as hints rather than as text.
        assertEquals("**33", ((TextView) row(list, 2).findViewById(R.id.card_number)).getHint());
        assertEquals("Awaiting verification", ((TextView) row(list, 2).findViewById(R.id.marker)).getHint());
        // The set-default item is hidden for the card that is already default and for the
        // unverified card, and shown only for the verified non-default card.
        assertFalse(menu(list, 0).findItem(R.id.menu_default).isVisible());
        assertFalse(menu(list, 2).findItem(R.id.menu_default).isVisible());
        Menu menu = menu(list, 1);
        assertTrue(menu.findItem(R.id.menu_default).isVisible());
        // Choosing delete reports position 1 through the menu listener that cards() installs.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menu_delete));
        assertEquals(1, clicked);
        // Binds the default card's holder to the unverified card: the number text is empty and the
        // marker is GONE, so nothing from the default card remains.
        View rebound = rebind(list, 0, 2);
        assertEquals("", texts(rebound, R.id.card_number));
        assertEquals(View.GONE, rebound.findViewById(R.id.marker).getVisibility());
        // With deleteCard false the menu has no delete item at all, but set-default still shows.
        menu = menu(cards(cards, false), 1);
        assertTrue(menu.findItem(R.id.menu_default).isVisible());
        assertNull(menu.findItem(R.id.menu_delete));
    }

    @Test
    public void tariffCards() {
        TaxiService service = TaxiService.getInstance();
        service.setIp("127.0.0.1");
        // The car type starts at 0, so the click on row 1 visibly changes it to 1.
        service.set_Cartype(0);
        // Prices are keyed by car type id as text: position 1 maps to type 4, which gives "20.00".
        // The adapter keeps reading this same map, as the removal of "4" below shows.
        HashMap<String, String> prices = map("3", "10.00", "4", "20.00");
        RecyclerTariffListInfo adapter = new RecyclerTariffListInfo(activity, map(0, "Eco", 1, "Lux"), map(0, 3, 1, 4),
                prices, new HashMap<>(), activity, list("eco.png", "lux.png"),
                list("", "Quiet"), list("", "Big car"), new ProgressBar(activity));
        adapter.setClickListener((v, p) -> clicked = p);
        // This adapter supplies no layout manager, so the test passes a horizontal one.
        RecyclerView list = show(adapter, new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        assertEquals("Lux 20.00", texts(row(list, 1), R.id.item_tarif_list_info_Name, R.id.item_tarif_list_info_Price));
        assertClicks(list, 1);
        assertEquals(1, service.get_Cartype());
        // Tapping the image opens a dialog that shows the name, the price and both description
        // lines.
        row(list, 1).findViewById(R.id.item_tarif_list_img).performClick();
        assertEquals("Lux 20.00 Quiet Big car", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.textView12, R.id.textView13, R.id.textView14, R.id.textView15));
        // bound again once its price is gone, the row and its info show none
        prices.remove("4");
        // Rebinds position 1 to itself after its price was removed; the joined text "Lux " ends in
        // a space because the price is empty.
        View lux = rebind(list, 1, 1);
        assertEquals("Lux ", texts(lux, R.id.item_tarif_list_info_Name, R.id.item_tarif_list_info_Price));
        lux.findViewById(R.id.item_tarif_list_img).performClick();
        assertEquals("", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textView13));
    }

    private RecyclerView cards(List<Cards> cards, boolean deleteCard) {
        RecyclerCardsListAdapter adapter = new RecyclerCardsListAdapter(activity, deleteCard);
        adapter.setOnRecyclerViewMenuListener((v, p, item) -> clicked = p);
        adapter.setDataChanged(cards);
        return show(adapter, adapter.getLayoutManager());
    }

    /**
     * The list becomes the activity's content, so it is attached to a window when it is measured,
     * laid out and clicked.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager manager) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        activity.setContentView(list);
        return list;
    }

    /**
     * Each lookup first measures and lays out at 1000 by 2000, because
     * findViewHolderForAdapterPosition finds only rows that have been laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the row of one position to another, as a recycled row is. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View rebind(RecyclerView list, int from, int to) {
        // The adapter's holder type is unknown here, so it is cast to the raw type to accept the
        // holder.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, from));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, to);
        return holder.itemView;
    }

    private void assertClicks(RecyclerView list, int position) {
        row(list, position).performClick();
        assertEquals(position, clicked);
    }

    private static Menu menu(RecyclerView list, int position) {
        // Tapping the row's menu view opens a popup, and Robolectric's latest recorded popup holds
        // that row's menu.
        row(list, position).findViewById(R.id.address_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // A space goes only before the second and later values, so ("Lux", "") gives "Lux "
            // and ("Hi", "Welcome") gives "Hi Welcome".
            s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static int icon(View row, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private static <K, V> HashMap<K, V> map(K k0, V v0, K k1, V v1) {
        HashMap<K, V> map = new HashMap<>();
        map.put(k0, v0);
        map.put(k1, v1);
        return map;
    }

    private static ArrayList<String> list(String... items) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list.
        return new ArrayList<>(Arrays.asList(items));
    }
}
