/*
 * Fills the shared TaxiService and Customer from the first rows of the services and user tables,
 * builds an Order from the route extra, and asks the service's server for its description. Only
 * when that answer arrives does onServiceDescription store info and setup, wire the views and
 * create PresenterOrderConfirm. So no presenter call can happen before the settings, tariffs and
 * order exist. From then on the presenter drives the screen through the FOrderConfirmView
 * callbacks below, and the views and the presenter both read and change the same mOrder. Tariff
 * prices for the cards are requested after a price calculation, while no prices are held.
 */
package org.ta.easy.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.instances.Address;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.orderConfirm.FOrderConfirmView;
import org.ta.easy.orderConfirm.FPresenterOrderConfirm;
import org.ta.easy.orderConfirm.PresenterOrderConfirm;
import org.ta.easy.queries.api.ServiceQuery;
import org.ta.easy.queries.api.TariffPricesQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.ServicesTable;
import org.ta.easy.utils.base.SettingsTable;
import org.ta.easy.utils.base.UserTable;
import org.ta.easy.view.recycler.RecyclerTariffListInfo;

/**
 * The order screen, the app's start: the stored service and customer, the service's description
 * from its server, and the route handed over in the "route" extra (a JSON array of addresses).
 */
public class OrderActivity extends AppCompatActivity implements FOrderConfirmView {

    /**
     * The limits of a price that the passenger proposes, as the last calculation gave them.
     */
    public static class ProposePrice {
        /**
         * enabled says whether a proposal may be made at all; addingPrice is the largest sum the
         * passenger may add.
         */
        boolean enabled;
        double addingPrice;
    }

    /**
     * Written by doProposePriceLimit and read by setProposePrice; until a calculation reports
     * limits, enabled stays false and no proposal dialog opens.
     */
    private final ProposePrice mProposePrice = new ProposePrice();
    /**
     * Maps a car type to the price text shown on its tariff card; this same map is given to the
     * cards' adapter, and while it is empty doInsertCalculateInformation requests the prices.
     */
    private final HashMap<String, String> mPrices = new HashMap<>();
    private PresenterOrderConfirm mPresenter;
    private TaxiServiceSettings mSettings;
    private TaxiServiceTariffs mTariffs;
    private Order mOrder;
    /**
     * The bonus sale from the last doInsertBonusToField, 0 before that; creating an order passes
     * it only when the order uses bonuses.
     */
    private double mBonusSale;
    private RecyclerTariffListInfo mTariffCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        TaxiService service = TaxiService.getInstance();
        Customer customer = Customer.getInstance();
        // Both cursors are closed when the block ends, including on the early return below.
        try (Cursor srv = getContentResolver().query(ServicesTable.CONTENT_URI,
                new String[]{ServicesTable.Columns.ID, ServicesTable.Columns.IP}, null, null, null);
             Cursor user = getContentResolver().query(UserTable.CONTENT_URI, UserTable.getProjection(), null, null, null)) {
            // Without a stored service or user no request can be made, so the screen closes;
            // columns are read by position, so index 0 and 1 must follow the projection order, id
            // then IP here.
            if (!srv.moveToFirst() || !user.moveToFirst()) {
                Toast.makeText(this, R.string.no_service, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            service.setId(srv.getInt(0));
            service.setIp(srv.getString(1));
            // Index 0 and 1 must match the order of UserTable.getProjection(), phone first and
            // code second.
            customer.setPhone(user.getString(0));
            customer.setCode(user.getString(1));
        }

        List<Address> route = new ArrayList<>();
        try {
            // A missing extra turns into the text "null", which does not parse as an array, so the
            // route stays empty; a bad point mid-array keeps the points read before it.
            JSONArray points = new JSONArray(String.valueOf(getIntent().getStringExtra("route")));
            for (int i = 0; i < points.length(); i++) {
                route.add(new Address(points.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("OrderActivity", "no route: " + e.getMessage());
        }
        // mOrder must exist before the query answers, since onServiceDescription and every
        // presenter callback use it.
        mOrder = new Order(route);

        // Any JSONException while handling the description is shown as a server error; steps done
        // before the failing key stay done.
        new ServiceQuery(new Options(service, customer, mOrder), new ServiceQuery.OnServiceListener() {
            @Override
            public void onSuccess(JSONObject description) {
                try {
                    onServiceDescription(description);
                } catch (JSONException e) {
                    ServerFails.SERVER_ERROR.getWhichOne(OrderActivity.this);
                }
            }

            @Override
            public void onError(ServerFails error) {
                error.getWhichOne(OrderActivity.this);
            }
        });
    }

    /**
     * Builds the service's info, settings and tariffs, stores info and setup, and starts the order.
     */
    private void onServiceDescription(JSONObject description) throws JSONException {
        TaxiService service = TaxiService.getInstance();
        service.setApi(description.getInt("api"));
        service.setCurrency(description.getString("currency"));
        TaxiServiceInfo info = new TaxiServiceInfo(this, description.getJSONObject("info"));
        mSettings = new TaxiServiceSettings(description.getJSONObject("setup"));
        service.setSettings(mSettings);
        mTariffs = new TaxiServiceTariffs(description.getJSONObject("tariffs"));
        // Each row replaces any earlier row of the same type, so repeated launches do not pile up
        // info or setup rows.
        for (ContentValues row : new ContentValues[]{info.getContentValues(), mSettings.getContentValues()}) {
            getContentResolver().delete(SettingsTable.CONTENT_URI, SettingsTable.Columns.TYPE + "=?",
                    new String[]{row.getAsString(SettingsTable.Columns.TYPE)});
            getContentResolver().insert(SettingsTable.CONTENT_URI, row);
        }

        // Bonuses start at the service's default; the create button reads this flag to decide
        // whether to pass the bonus sale.
        mOrder.setUseBonus(mSettings.IsUse_bonuses_by_default());
        findViewById(R.id.invoice).setVisibility(mSettings.isShowRequestInvoice() ? View.VISIBLE : View.GONE);
        ((CheckBox) findViewById(R.id.invoice)).setOnCheckedChangeListener((b, checked) -> mPresenter.setRequestInvoice(checked));
        ((RadioGroup) findViewById(R.id.payment)).setOnCheckedChangeListener((group, id) ->
                mOrder.setPaymentType(id == R.id.pay_card ? Order.PaymentType.PAY_CARD : Order.PaymentType.CASH));
        // The button disables itself so a second tap cannot send a second order; doOrderAction
        // enables it again only after a failed order.
        findViewById(R.id.create_order).setOnClickListener(v -> {
            v.setEnabled(false);
            mPresenter.doActionCreateOrder(mOrder.isUseBonus() ? mBonusSale : 0,
                    ((EditText) findViewById(R.id.comment)).getText().toString());
        });

        // The listeners above read mPresenter only when tapped, so creating it after wiring them
        // is enough; it must exist before doStart and any callback.
        mPresenter = new PresenterOrderConfirm(this);
        TextView preOrder = findViewById(R.id.pre_order);
        // The new template shows tariff cards and a services line in place of the tariff field,
        // and uses the second variants of the tariff and date pickers.
        if (service.get_isNewOrderActivity()) {
            showTariffCards();
            findViewById(R.id.tariff).setVisibility(View.GONE);
            findViewById(R.id.services).setVisibility(View.VISIBLE);
            findViewById(R.id.services).setOnClickListener(v -> mPresenter.doOpenTariffsSelection2(mTariffs));
            preOrder.setOnClickListener(v -> mPresenter.doOpenDatePicker2(mOrder.getPreOrderTime(), preOrder));
        } else {
            findViewById(R.id.tariff).setOnClickListener(v -> mPresenter.doOpenTariffsSelection(mTariffs));
            preOrder.setOnClickListener(v -> mPresenter.doOpenDatePicker(mOrder.getPreOrderTime()));
        }
        mPresenter.doStart(mSettings, mTariffs, mOrder, true, -1);
        // Only the new template asks for a price at once; this first calculation is what later
        // triggers loading the cards' prices.
        if (service.get_isNewOrderActivity()) {
            mPresenter.doCalculatePrice();
        }
    }

    /**
     * The new template's tariff cards; a click sets that tariff on the order and recalculates.
     */
    private void showTariffCards() {
        // Maps and lists are filled by tariff index, so a card's position is also the index that
        // getTariff takes on a click.
        HashMap<Integer, String> names = new HashMap<>();
        HashMap<Integer, Integer> carTypes = new HashMap<>();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> notes = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        for (int i = 0; i < mTariffs.getTariffList().size(); i++) {
            TaxiServiceTariffs.Tariff tariff = mTariffs.getTariff(i);
            names.put(i, tariff.getName());
            carTypes.put(i, Integer.parseInt(tariff.getCarType()));
            images.add(tariff.getImage());
            notes.add(tariff.getNote());
            descriptions.add(tariff.getDescription());
        }
        TaxiService.getInstance().set_Cartype(0);
        ProgressBar progress = findViewById(R.id.progress);
        mTariffCards = new RecyclerTariffListInfo(this, names, carTypes, mPrices, new HashMap<>(), this,
                images, notes, descriptions, progress);
        mTariffCards.setClickListener((view, position) -> {
            TaxiServiceTariffs.Tariff tariff = mTariffs.getTariff(position);
            // A new tariff may change which payments are allowed, so the payment buttons are
            // rechecked before recalculating.
            mOrder.setTariffCar(tariff.getCarType());
            doFillTariffName(tariff);
            doPayCheckEnabled(tariff.getOrder_type_in_app());
            mPresenter.doCalculatePrice();
        });
        RecyclerView cards = findViewById(R.id.tariff_cards);
        cards.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        cards.setAdapter(mTariffCards);
        cards.setVisibility(View.VISIBLE);
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public void doHideUsesVisa(boolean hide) {
        // The card option shows only when the presenter does not hide it and the service's
        // settings enable card payment.
        findViewById(R.id.pay_card).setVisibility(hide || !mSettings.isCardPayEnable() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void doUpdateAddressList(List<Address> road) {
        StringBuilder text = new StringBuilder();
        for (Address address : road) {
            // Addresses are joined one per line as "street house"; two points give "A 5\nB 12".
            text.append(text.length() > 0 ? "\n" : "").append(address.getStreet()).append(' ').append(address.getHouse());
        }
        ((TextView) findViewById(R.id.addresses)).setText(text);
    }

    @Override
    public void doPreOrderFieldVisible(int visibility) {
        findViewById(R.id.pre_order).setVisibility(visibility);
    }

    /**
     * The time becomes the order's: a pre-order, or now.
     */
    @Override
    public void doInsertPreOrderToField(PreOrderTime time) {
        mOrder.setPreOrderTime(time);
        ((TextView) findViewById(R.id.pre_order)).setText(time.isPreOrder() ? time.toString() : getString(R.string.now));
    }

    @Override
    public void doInsertCommentToField(String comment) {
        ((EditText) findViewById(R.id.comment)).setText(comment);
    }

    @Override
    public void doFillTariffName(TaxiServiceTariffs.Tariff tariff) {
        ((TextView) findViewById(R.id.tariff)).setText(tariff == null ? "" : tariff.getName());
    }

    @Override
    public void doCardPaymentNeed(boolean need) {
        ((RadioButton) findViewById(need ? R.id.pay_card : R.id.pay_cash)).setChecked(true);
    }

    /**
     * Order type "1" is paid in cash only, "2" by card only; any other both ways.
     */
    @Override
    public void doPayCheckEnabled(String orderType) {
        findViewById(R.id.pay_cash).setEnabled(!"2".equals(orderType));
        findViewById(R.id.pay_card).setEnabled(!"1".equals(orderType));
        // Only a restricted type forces a choice: "2" disables cash and checks card, "1" disables
        // card and checks cash; other types leave the current choice.
        if ("1".equals(orderType) || "2".equals(orderType)) {
            doCardPaymentNeed("2".equals(orderType));
        }
    }

    @Override
    public void doSwitchVisibilityProgressBar(int visibility) {
        findViewById(R.id.progress).setVisibility(visibility);
    }

    @Override
    public void doInsertCalculateInformation(boolean isPreOrder, boolean isNegative, double cost, double distance, double addingCost, String duration) {
        String currency = TaxiService.getInstance().getCurrency();
        String text = getString(R.string.cost, cost, currency);
        // A zero addition adds nothing; otherwise "+" is prefixed unless isNegative, so 50 gives "
        // (+50.00)", and when negative the number's own sign shows, as in " (-50.00)".
        if (addingCost != 0) {
            text += String.format(Locale.getDefault(), " (%s%.2f)", isNegative ? "" : "+", addingCost);
        }
        ((TextView) findViewById(R.id.cost)).setText(text);
        ((TextView) findViewById(R.id.distance)).setText(getString(R.string.distance, distance));
        ((TextView) findViewById(R.id.duration)).setText(duration);
        // The tariff cards' first prices need the route id that this calculation gave.
        if (mTariffCards != null && mPrices.isEmpty()) {
            get_pr_tar(mOrder);
        }
    }

    @Override
    public void doInsertBonusToField(double costAddingFull, double costAddingSale, double costAddingMinute, double costAddingDistance) {
        mBonusSale = costAddingSale;
        ((TextView) findViewById(R.id.bonus)).setText(getString(R.string.bonus, costAddingFull, costAddingSale));
    }

    @Override
    public void doProposePriceLimit(boolean enabled, double costAdding, double costSummary, double addingPrice, double recommendedPrice) {
        mProposePrice.enabled = enabled;
        mProposePrice.addingPrice = addingPrice;
        TextView propose = findViewById(R.id.propose);
        propose.setVisibility(enabled ? View.VISIBLE : View.GONE);
        propose.setText(getString(R.string.propose_limit, addingPrice, TaxiService.getInstance().getCurrency()));
    }

    @Override
    public void doCalculationDistanceError() {
        doSwitchVisibilityProgressBar(View.INVISIBLE);
        ((TextView) findViewById(R.id.cost)).setText(R.string.fail_distance);
    }

    @Override
    public void doOrderAction(OrderAction action) {
        // The create button is enabled only after a failed order, so the passenger can retry; any
        // other action leaves it disabled as the click left it.
        findViewById(R.id.create_order).setEnabled(action == OrderAction.FAIL_ORDER);
        if (action == OrderAction.OPEN_ORDER) {
            ((TextView) findViewById(R.id.order_state)).setText(getString(R.string.order_created, mOrder.getIdOrder(), mOrder.getStatus()));
        }
    }

    /**
     * A date picker, then a time picker; months here run from 1 to 12.
     */
    @Override
    public void doDatePickerShow(FPresenterOrderConfirm presenter, int year, int month, int day) {
        // DatePickerDialog counts months from 0, so the month is lowered going in and raised
        // coming out; March arrives as 3, is shown as 2 and is saved as 3 again.
        new DatePickerDialog(this, (picker, y, m, d) -> {
            presenter.doSaveSelectedDate(y, m + 1, d);
            Calendar now = Calendar.getInstance();
            // The time picker opens right after a date is set, starting at the current time in
            // 24-hour form.
            new TimePickerDialog(this, (timePicker, hour, minute) -> presenter.doSaveSelectedTime(hour, minute),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        }, year, month - 1, day).show();
    }

    /**
     * Loads the price of each tariff into the tariff cards.
     */
    @Override
    public void get_pr_tar(Order order) {
        // Clearing first and refreshing makes the cards drop old prices while the query runs.
        mPrices.clear();
        mTariffCards.notifyDataSetChanged();
        new TariffPricesQuery(new Options(TaxiService.getInstance(), Customer.getInstance(), order), prices -> {
            for (String carType : prices.keySet()) {
                // With more than one route id the server's price text is shown as an approximate
                // price as given; otherwise it is parsed as a number and shown as a minimum price.
                mPrices.put(carType, TaxiService.getInstance().getSizeId_route() > 1
                        ? getString(R.string.approximate) + " " + prices.get(carType) + " " + TaxiService.getInstance().getCurrency()
                        : getString(R.string.price_min, Double.parseDouble(prices.get(carType)), TaxiService.getInstance().getCurrency()));
            }
            mTariffCards.notifyDataSetChanged();
        });
    }

    /**
     * The names of the chosen services.
     */
    @Override
    public void update_additional_text() {
        // Services are listed in the tariffs' order, not the order they were chosen, joined by ",
        // ".
        StringBuilder text = new StringBuilder();
        for (TaxiServiceTariffs.Additional additional : mTariffs.getAdditionalList()) {
            if (mOrder.getTariffAdditional().contains(additional.getId())) {
                text.append(text.length() > 0 ? ", " : "").append(additional.getName());
            }
        }
        ((TextView) findViewById(R.id.services)).setText(text);
    }

    /**
     * Asks for the amount the passenger adds to the price, within the last calculation's limit,
     * and recalculates with it.
     */
    @Override
    public void setProposePrice(double price) {
        // Without limits from a calculation, or with proposing disabled, the dialog does not open.
        if (!mProposePrice.enabled) {
            return;
        }
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(String.valueOf(price));
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.propose_limit, mProposePrice.addingPrice, TaxiService.getInstance().getCurrency()))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    double adding;
                    try {
                        // Text that is not a number becomes -1, so the range check below rejects
                        // it.
                        adding = Double.parseDouble(input.getText().toString());
                    } catch (NumberFormatException e) {
                        adding = -1;
                    }
                    // Accepted sums run from 0 to addingPrice inclusive; with a limit of 100, 150
                    // is rejected while 40 is stored and the price recalculated.
                    if (adding < 0 || adding > mProposePrice.addingPrice) {
                        ServerFails.WRONG_DATA.getWhichOne(this);
                        return;
                    }
                    TaxiService.getInstance().set_ProposePrice(adding);
                    mPresenter.doCalculatePrice();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
