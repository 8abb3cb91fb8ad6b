/*
 * Drives the order confirmation screen: it fills an OrderActivity from an Order, picks the car
 * tariff, asks the server for the trip price and creates the order. doStart resolves the tariff
 * and then, unless the new-order-activity flag is set, calls doCalculatePrice, whose CalculateRoad
 * callbacks write cost and distance back into the view's Order and keep the route in mRouteList.
 * doActionCreateOrder sends that same Order through OrderQuery and, on success, stores mRouteList
 * as JSON in the default SharedPreferences. Pre-order date and time are picked in order:
 * doSaveSelectedDate builds mPreOrderTime, then doSaveSelectedTime completes it, validates it and
 * recalculates the price. The tariff and services dialogs edit the Order, and when the API level
 * is at least 52 they fill pre_tarrifs_price, the map shared with every tariff list adapter,
 * through get_pr_tar.
 */
package org.ta.easy.orderConfirm;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.CalculateRoad;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.view.recycler.OnRecyclerViewCheckListener;
import org.ta.easy.view.recycler.RecyclerAdditionalListAdapter;
import org.ta.easy.view.recycler.RecyclerCarTariffListAdapter;
import org.ta.easy.view.widget.tabview.RangeView;

/**
 * The OrderActivity passed in is both the ContextWrapper base and the view, so getBaseContext,
 * getString and resources all come from that activity; the casts to Activity in saveArrayList and
 * get_pr_tar depend on this.
 */
public class PresenterOrderConfirm extends ContextWrapper implements FPresenterOrderConfirm {

    private final FOrderConfirmView view;
    private final OrderActivity.ProposePrice mProposePrice = new OrderActivity.ProposePrice();
    // Список маршута поездки
    private List<LatLng> mRouteList = new ArrayList<>();
    // Признак запроса безналичного расчета
    private boolean mRequestInvoice = false;
    // Разрешить автоматический запрос выбора тарифа
    protected boolean mRequestRateSelection = true;
    /**
     * Assigned only in doStart, so a tariff adapter built in a dialog gets null here if the dialog
     * opens before doStart has run.
     */
    TaxiServiceSettings settings;
    /**
     * Holds the last tariff dialog created by showNewFuckingDialog; get_pr_tar calls isShowing on
     * it when prices arrive, so it must exist by then.
     */
    AlertDialog tariffsDialog;
    /**
     * Maps a tariff car type to the price label shown in its row; the same map instance goes to
     * every RecyclerCarTariffListAdapter, so filling it and calling notifyDataSetChanged updates
     * the rows, and " " stands in while prices load.
     */
    HashMap<String, String> pre_tarrifs_price = new HashMap<>();
    /**
     * Both builders are made once with the activity context and reused for every opening; each
     * setView call replaces the content left by the previous one.
     */
    final AlertDialog.Builder tariffsDialogBuilder;
    final AlertDialog.Builder servicesDialogBuilder;
    AlertDialog servicesDialog;
    /**
     * Set only by doOpenDatePicker2; doSaveSelectedTime writes the chosen date into it when the
     * new-order-activity flag is set.
     */
    TextView text_preOrder;
    /**
     * Null until a date is picked; doSaveSelectedDate creates it, doSaveSelectedTime adds hour and
     * minute, and a failed validation sets it back to null.
     */
    private PreOrderTime mPreOrderTime;


    /**
     * super(view) runs first, so getBaseContext already returns the activity when the two dialog
     * builders are made.
     */
    public PresenterOrderConfirm(OrderActivity view) {
        super(view);
        this.view = view;

        tariffsDialogBuilder = new AlertDialog.Builder(getBaseContext());
        servicesDialogBuilder = new AlertDialog.Builder(getBaseContext());
    }

    /**
     * Признак запроса безналичного расчета
     *
     * @return признак запроса
     */
    public boolean isRequestInvoice() {
        return mRequestInvoice;
    }

    /**
     * Признак запроса безналичного расчета
     *
     * @param requestInvoice признак запроса
     */
    @Override
    public void setRequestInvoice(boolean requestInvoice) {
        // OrderQuery reads this flag when doActionCreateOrder builds the request, so it must be
        // set before that call.
        mRequestInvoice = requestInvoice;
    }

    /**
     * Разрешить выбор тарифа из автоматических событий
     *
     * @param requestRateSelection вызывать выбор тарифа автоматически
     */
    @Override
    public void setRequestRateSelection(boolean requestRateSelection) {
        // Read only by doStart, where it gates the card-payment prompt for the default tariff.
        mRequestRateSelection = requestRateSelection;
    }


    /**
     * Выполнить подготовку
     */
    @Override
    public void doStart(TaxiServiceSettings settings,
                        TaxiServiceTariffs tariffs,
                        Order order,
                        boolean openTariffsDialog,
                        int selectedTarrifNumber) {
        // Подготовить необходимые данные
        view.doHideUsesVisa(false);
        view.doUpdateAddressList(order.getRoad());
        // The pre-order field is shown only when the service settings allow advanced orders.
        view.doPreOrderFieldVisible(settings.isUseAdvancedOrder() ? View.VISIBLE : View.GONE);
        view.doInsertPreOrderToField(order.getPreOrderTime());
        view.doInsertCommentToField(order.getComment());
        // Подготовить данные

        this.settings = settings;
        // defaultTariff starts as a car type number from settings; the loop further down turns it
        // into a position in the tariff list.
        int defaultTariff = settings.getTariffDefault();

        if (tariffs.getTariffList().size() > 0) {

            // When the order has no tariff yet, a selectedTarrifNumber of zero or more overrides
            // the default from settings.
            if (order.getTariffCar() == null || order.getTariffCar().isEmpty()) {

                if (selectedTarrifNumber >= 0) {
                    defaultTariff = selectedTarrifNumber;
                }
                TaxiServiceTariffs.Tariff selectedTariff = tariffs.getTariff(0);
                // A negative default means no preferred tariff: with settings default -1 and
                // selectedTarrifNumber -1 the first tariff in the list is put on the order.
                if (defaultTariff < 0 && selectedTariff != null) {
                    order.setTariffCar(selectedTariff.getCarType());
                    view.doFillTariffName(selectedTariff);
                } else {
                    // we have setting for default tariff

                    order.setTariffCar(String.valueOf(defaultTariff));
                    for (TaxiServiceTariffs.Tariff tariff : tariffs.getTariffList())
                        if (tariff != null && tariff.getCarType().equalsIgnoreCase(String.valueOf(defaultTariff))) {
                            view.doFillTariffName(tariff);
                            break;
                        }
                }
            } else {
                // tariff already set in order
                for (TaxiServiceTariffs.Tariff tariff : tariffs.getTariffList()) {
                    if (tariff != null && tariff.getCarType().equalsIgnoreCase(order.getTariffCar())) {
                        view.doFillTariffName(tariff);
                        break;
                    }
                }
            }

        } else {
            // no tariffs available

            view.doFillTariffName(null);
        }

        // Maps the car type to a list position: with car types "3", "5", "7" and defaultTariff 5
        // the result is 1. When nothing matches, the number is left unchanged and used as a
        // position; in the branch where the order already had a tariff it still holds the settings
        // default.
        for (int i = 0; i < tariffs.getTariffList().size(); i++) {
            int car_type = Integer.parseInt(tariffs.getTariff(i).getCarType());
            if (car_type == defaultTariff) {
                defaultTariff = i;
                break;
            }
        }

        // The null check in the next condition covers getTariff returning null for this position.
        TaxiServiceTariffs.Tariff default_tariff = tariffs.getTariff(defaultTariff);

        if (!TaxiService.getInstance().get_isNewOrderActivity()) {
            // A default tariff with order type "2" asks the user: Yes calls
            // doCardPaymentNeed(true) on the view, No opens tariff selection.
            if (default_tariff != null && default_tariff.getOrder_type_in_app().equals("2") && mRequestRateSelection) {
                new AlertDialog.Builder(getBaseContext())
                        .setTitle(R.string.tariff)
                        .setMessage(getString(R.string.default_requires_payment_by_card, default_tariff.getName()))

                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        view.doCardPaymentNeed(true);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doOpenTariffsSelection(tariffs);
                                    }
                                })
                        .create()
                        .show();
            } else if (!TaxiService.getInstance().get_isNewOrderActivity()) {
                // Otherwise the tariff dialog opens only when both the settings and the caller ask
                // for it.
                if (settings.isTariffsDialogNeedOpen()) {
                    // Если необходимо, вызвать дилог выбора тарифа
                    if (openTariffsDialog) doOpenTariffsSelection(tariffs);
                }
            }
        }


        // In the new-order-activity flow no price is calculated at this point.
        if (!TaxiService.getInstance().get_isNewOrderActivity()) {
            doCalculatePrice();
        }


    }

    /**
     * Выполнить рассчет стоимости
     */
    @Override
    public void doCalculatePrice() {
        // Only onSuccess and onRouteError change the progress bar again after this.
        view.doSwitchVisibilityProgressBar(View.VISIBLE);
        // Options is built from the view's current order, so tariff, services and pre-order time
        // must already be on that order when this runs.
        Options options = new Options(TaxiService.getInstance(), Customer.getInstance(), view.getOrder());

        CalculateRoad calculateRoad = new CalculateRoad(getBaseContext(), options, new CalculateRoad.OnCalculateCostListener() {

            @Override
            public void onSuccess(Order finalOrder, double addingCost, boolean isPreOrder, boolean isUseTimeOrDistance, int days, long hours, long minutes) {
                StringBuilder builder = new StringBuilder();
                // Builds the trip duration text: days 0, hours 2, minutes 15 gives the hours
                // string for 2 followed by the minutes string for 15; any day count above 0 gives
                // ">" plus the hours string for 24 instead; minutes are always added.
                if (isUseTimeOrDistance) {
                    if (days > 0) {
                        builder.append(">");
                        builder.append(getString(R.string.hours, 24));
                    } else if (days == 0 && hours > 0) {
                        builder.append(getString(R.string.hours, hours));
                    }
                    builder.append(getString(R.string.minute, minutes));
                }

                // Cost and distance are copied into the view's order, so a later
                // doActionCreateOrder, which builds Options from the same order, carries them.
                view.getOrder().setDistance(finalOrder.getDistance());
                view.getOrder().setCost(finalOrder.getCost());

                // The second argument is true only when addingCost is negative.
                view.doInsertCalculateInformation(isPreOrder, addingCost < 0.0, finalOrder.getCost(), finalOrder.getDistance(), addingCost, builder.toString());
                view.doSwitchVisibilityProgressBar(View.INVISIBLE);
            }

            @Override
            public void onCostError() {

            }

            @Override
            public void onBonus(double costAddingFull, double costAddingSale, double costAddingMinute, double costAddingDistance) {
                view.doInsertBonusToField(costAddingFull, costAddingSale, costAddingMinute, costAddingDistance);
            }


            @Override
            public void onProposePrice(boolean enabled, double costAdding, double costSummary, double addingPrice, double recommendedPrice) {
                view.doProposePriceLimit(enabled, costAdding, costSummary, addingPrice, recommendedPrice);
            }

            @Override
            public void onRouteListUpdate(ArrayList<LatLng> points) {
                // Replaces the route with a copy of the latest points; doActionCreateOrder saves
                // this list after the order is created.
                mRouteList = new ArrayList<>(points);
            }

            @Override
            public void onError(ServerFails error) {
                error.getWhichOne(getBaseContext());
            }

            @Override
            public void onDistanceError() {
                view.doCalculationDistanceError();
            }

            @Override
            public void onRouteError() {
                view.doSwitchVisibilityProgressBar(View.GONE);
            }
        });

    }

    /**
     * Функция регистрации заказа в api
     */
    @Override
    public void doActionCreateOrder(double bonusUse, String mComment) {
        Options options = new Options(TaxiService.getInstance(), Customer.getInstance(), view.getOrder());

        OrderQuery query = new OrderQuery(getBaseContext(), options, bonusUse, mComment, isRequestInvoice(), new OrderQuery.OnCreateOrderListener() {
            @Override
            public void onSuccess(int orderId) {
                Order mOrder = view.getOrder();
                // The order gets its server id and the CAR_SEARCH status before the view is told
                // to open it.
                mOrder.setIdOrder(orderId);
                mOrder.setStatus(OrderStatus.CAR_SEARCH);
                view.doOrderAction(FOrderConfirmView.OrderAction.OPEN_ORDER);
                if (!TaxiService.getInstance().get_isNewOrderActivity()) {
                    // Outside the new-order-activity flow, the route from the last price
                    // calculation is stored; it is an empty list if no route was ever reported.
                    saveArrayList(mRouteList);
                }
            }

            @Override
            public void onError(ServerFails error) {
                view.doOrderAction(FOrderConfirmView.OrderAction.FAIL_ORDER);
                error.getWhichOne(getBaseContext());
            }
        }, getApplicationContext());

    }


    /**
     * Stores the points as a Gson JSON array under the key "route" in the default
     * SharedPreferences, replacing any earlier value; apply writes in the background, and an empty
     * list is stored as "[]".
     */
    public void saveArrayList(List<LatLng> list) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Activity) view);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        Log.i("fixCurrentCoordinates", "SharedPreferences insert order: " + (json == null ? "null" : json));
        editor.putString("route", json);
        editor.apply();
    }

    /**
     * @param hour   Выбранный час предпоездки/бронирования
     * @param minute Выбранная минута предпоездки/бронирования
     */
    @Override
    public void doSaveSelectedTime(int hour, int minute) {
        // If no date was picked, today's date is used, with getMonth giving a month from 1 to 12.
        if (mPreOrderTime == null) {
            doSaveSelectedDate(getYear(), getMonth(), getDay());
        }
        // Year, month and day are read before validation so the same date is passed to
        // setPreOrderTime below.
        int mYear = mPreOrderTime.getYear(); // год предзаказа
        int mMonth = mPreOrderTime.getMonth(); // месяц предзаказа
        int mDay = mPreOrderTime.getDay(); // день предзаказа
        mPreOrderTime.setHour(hour);    // Время в часах
        mPreOrderTime.setMinute(minute);  // Время в минутах

        // Валидация даты
        if (!validateDate(mPreOrderTime)) {
            mPreOrderTime = null;
            doSetNowData();
            return;
        }

        mPreOrderTime.setPreOrderTime(hour, minute, mDay, mMonth, mYear);
        view.doInsertPreOrderToField(mPreOrderTime);

        if (TaxiService.getInstance().get_isNewOrderActivity()) {
            // The date is written as day-month-year without zero padding.
            text_preOrder.setText(mPreOrderTime.getDay() + "-" + mPreOrderTime.getMonth() + "-" + mPreOrderTime.getYear());
        }

        // The price is recalculated because the pre-order time is part of the order sent for
        // calculation.
        doCalculatePrice();

    }

    /**
     * Установить дату предпоездки/бронирования
     *
     * @param year год
     * @param monthOfYear месяц года
     * @param dayOfMonth день месяца
     */
    @Override
    public void doSaveSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        // Each date choice starts a fresh PreOrderTime, so any earlier hour and minute are dropped
        // until doSaveSelectedTime runs again.
        mPreOrderTime = new PreOrderTime();
        mPreOrderTime.setDay(dayOfMonth);
        mPreOrderTime.setMonth(monthOfYear);
        mPreOrderTime.setYear(year);
    }

    /**
     * Выполнить автоматическое заполнение предпоездки/бронирования текущей датой
     */
    @Override
    public void doSetNowData() {
        // Only the field shows the current time; mPreOrderTime is left as it is.
        view.doInsertPreOrderToField(new PreOrderTime().atNow());
        doCalculatePrice();
    }

    /**
     * Функция валидации выбранного времени
     *
     * @return данные корректны или некорректны
     */
    private boolean validateDate(PreOrderTime preOrderTime) {
        if (preOrderTime != null) {
            // The time must be at least 1000 * 60 * 15 = 900000 ms, that is 15 minutes, ahead:
            // with the clock at 10:00, 10:10 is rejected with only a log entry, while 10:20 passes
            // this check.
            if (preOrderTime.getInMilliseconds() < System.currentTimeMillis() + 1000 * 60 * 15) {
                Log.e("order", "preOrder date < current time");
                return false;
            } else if (preOrderTime.getInMilliseconds() >= getDaysPlus(7)) {
                Log.e("order", "preOrder date > current time + 7 day");
                Toasty.info(getBaseContext(), R.string.travel_not_support, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Выполнить инициализацию DatePickerDialog
     */
    @Override
    public void doOpenDatePicker(PreOrderTime item) {
        // A year of 0 marks an empty pre-order time, so the picker opens at today's date.
        if (item.getYear() == 0) {
            view.doDatePickerShow(this, getYear(), getMonth(), getDay());
        } else {
            view.doDatePickerShow(this, item.getYear(), item.getMonth(), item.getDay());
        }
    }

    @Override
    public void doOpenDatePicker2(PreOrderTime item, TextView text_preOrder) {
        // Remembers the text view so doSaveSelectedTime can write the chosen date into it later.
        this.text_preOrder = text_preOrder;
        if (item.getYear() == 0) {
            view.doDatePickerShow(this, getYear(), getMonth(), getDay());
        } else {
            view.doDatePickerShow(this, item.getYear(), item.getMonth(), item.getDay());
        }
    }


    /**
     * Прибавить дни к текущему дню
     * @param day дни
     * @return сумма в миллисекундах
     */
    private long getDaysPlus(int day) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so seven days from the last day of a month
        // land in the next month.
        c.add(Calendar.DATE, day);
        return c.getTime().getTime();
    }

    /**
     * Найти текущую милисекунду
     * @return милисекунда
     */
    private long getNow() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        return cal.getTime().getTime();
    }
    private int getHour() {
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
    }
    private int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
    private int getDay() {
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_MONTH);
    }
    private int getMonth() {
        // Calendar.MONTH counts from 0, so adding 1 makes January 1.
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH) + 1;
    }
    private int getYear() {
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
    }


    /**
     * Открыть окно выбора тарифа
     *
     * @param tariffs тарифы и дополнительные услуги
     */
    @Override
    public void doOpenTariffsSelection(TaxiServiceTariffs tariffs) {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View dialogView = inflater.inflate(R.layout.dialog_tariffs, null);
        showNewFuckingDialog(dialogView, tariffs);
    }

    @Override
    public void doOpenTariffsSelection2(TaxiServiceTariffs tariffs) {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View dialogView = inflater.inflate(R.layout.dialog_tariffs2, null);
        showNewFuckingDialog2(dialogView, tariffs);
    }

    private void showNewFuckingDialog(View dialogView, TaxiServiceTariffs tariffs) {
        // When the API level is at least 52, every car type first gets the " " placeholder, so
        // each row has a label before prices arrive.
        int api = TaxiService.getInstance().getApi();

        if (api >= 52) {
            for (int i = 0; i < tariffs.getTariffList().size(); i++) {
                pre_tarrifs_price.put(tariffs.getTariffList().get(i).getCarType(), " ");
            }
        }


        // A one-element array lets the anonymous listeners write the selected position from inside
        // their callbacks.
        final int[] tariffSelectedInd = new int[1];
        final Order order = view.getOrder();

        // Page 0 of the RangeView lists tariffs and page 1 lists services, in the order of the two
        // titles.
        final RangeView rangeView = dialogView.findViewById(R.id.custom_view);
        rangeView.setTabContent(R.string.tariff, R.string.services);
        final RecyclerCarTariffListAdapter tariffAdapter = new RecyclerCarTariffListAdapter(dialogView.getContext(), settings, pre_tarrifs_price);
        final RecyclerAdditionalListAdapter additionalAdapter = new RecyclerAdditionalListAdapter(dialogView.getContext());

        // Выборка тарифоф
        RecyclerView.LayoutManager tariffManager = tariffAdapter.getLayoutManager();
        rangeView.setPageUpdate(0, tariffAdapter, tariffManager, R.string.no_tariffs);

        // Выборка дополнительных услуг
        RecyclerView.LayoutManager additionalManager = additionalAdapter.getLayoutManager();
        rangeView.setPageUpdate(1, additionalAdapter, additionalManager, R.string.no_additional);
        additionalAdapter.setCurrencyName(TaxiService.getInstance().getCurrency());

        // Position of the order's tariff in the list; it stays 0 when the order has no tariff or
        // none matches.
        int index = 0;
        for (int i = 0; i < tariffs.getTariffList().size(); i++)
            if (order.getTariffCar() != null && tariffs.getTariffList().get(i).getCarType().equalsIgnoreCase(order.getTariffCar())) {
                index = i;
                break;
            }

        tariffAdapter.setDataChanged(tariffs.getTariffList(), index);

        tariffSelectedInd[0] = index;
        tariffAdapter.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View view, int position, boolean checked) {
                if (checked) tariffSelectedInd[0] = position;
            }
        });

        // A LinkedHashMap keeps the services in list order; each is marked checked when its id is
        // already among the order's services.
        LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> list = new LinkedHashMap<>();
        for (TaxiServiceTariffs.Additional a : tariffs.getAdditionalList()) {
            boolean isChecked = false;
            for (Integer id : order.getTariffAdditional())
                if (id == a.getId()) {
                    isChecked = true;
                    break;
                }
            list.put(a, isChecked);
        }
        additionalAdapter.setDataChanged(list);

        // Checks and unchecks edit the list returned by getTariffAdditional; the dialog buttons
        // pass it to setTariffAdditional only when it is not empty.
        final List<Integer> additions = order.getTariffAdditional();
        additionalAdapter.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View view, int position, boolean checked) {

                // Each toggle first resets every price to the placeholder, because the old prices
                // were computed for the previous set of services.
                if (api >= 52) {
                    for (int i = 0; i < tariffs.getTariffList().size(); i++) {
                        pre_tarrifs_price.put(tariffs.getTariffList().get(i).getCarType(), " ");
                    }
                    tariffAdapter.notifyDataSetChanged();
                }

                if (checked) {
                    if (tariffs.getAdditional(position) != null) {
                        int addId = tariffs.getAdditional(position).getId();
                        additions.add(addId);
                    }
                } else {
                    // The loop stops right after remove, because going on iterating a list just
                    // changed would throw ConcurrentModificationException.
                    for (Integer id : additions) {
                        if (tariffs.getAdditional(position) != null && id == tariffs.getAdditional(position).getId()) {
                            additions.remove(id);
                            break;
                        }
                    }
                }

                // Prices are requested again only after the list is updated, so the request
                // carries the new set of services.
                if (api >= 52) {
                    get_pr_tar(order, tariffAdapter);
                }
            }
        });

        // tariffsDialogBuilder is reused each time the dialog opens, and setView replaces its
        // content. It cannot be cancelled, so only the two buttons close it.
        tariffsDialogBuilder.setView(rangeView)
                // Add action buttons
                .setCancelable(false)
                .setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirm writes the services, the tariff at the selected position and its
                        // payment check to the order, then recalculates the price.
                        if (!additions.isEmpty())
                            order.setTariffAdditional(additions);
                        if (tariffs.getTariff(tariffSelectedInd[0]) != null) {
                            order.setTariffCar(tariffs.getTariff(tariffSelectedInd[0]).getCarType());
                            view.doFillTariffName(tariffs.getTariff(tariffSelectedInd[0]));
                            view.doPayCheckEnabled(tariffs.getTariff(tariffSelectedInd[0]).getOrder_type_in_app());
                        }
                        doCalculatePrice();
                    }
                });
        // Cancel still keeps the service changes, and it sets back the tariff that was chosen
        // when the dialog opened (the first one when none of the list was).
        final int openedInd = index;
        tariffsDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (!additions.isEmpty())
                    order.setTariffAdditional(additions);
                if (tariffs.getTariff(openedInd) != null) {
                    order.setTariffCar(tariffs.getTariff(openedInd).getCarType());
                    view.doFillTariffName(tariffs.getTariff(openedInd));
                    view.doPayCheckEnabled(tariffs.getTariff(openedInd).getOrder_type_in_app());
                }
                // Пересчитать стоимость поездки
                doCalculatePrice();


            }
        });


        // A new dialog is created from the shared builder on every opening, and the field keeps
        // the latest one for get_pr_tar.
        tariffsDialog = tariffsDialogBuilder.create();
        tariffsDialog.show();

        // Дождаться id маршрута и загрузить цены тарифов
        if (api >= 52) {
            // An id_route of "-1" means the route id is not known yet. The check runs again every
            // 500 ms, posted on the main looper so the screen stays free, and fetches prices once,
            // after the first delay of 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (TaxiService.getInstance().getId_route().equals("-1")) {
                        handler.postDelayed(this, 500);
                    } else {
                        get_pr_tar(order, tariffAdapter);
                    }
                }
            }, 500);
        }
    }

    /**
     * Posts a price request for all tariffs and fills pre_tarrifs_price from the answer; the map
     * is cleared first, so prices for an older set of services are gone before new ones arrive.
     */
    public void get_pr_tar(Order order, final RecyclerCarTariffListAdapter tariffAdapter) {
        pre_tarrifs_price.clear();
        final String API_FORMAT = "https://%s/taxi/client_app/get_taxi_light.php";
        // The host comes from the TaxiService IP and the request always uses HTTPS.
        String url = String.format(API_FORMAT, TaxiService.getInstance().getIp());
        OkAsyncPost async;

        JSONObject json = new JSONObject();
        JSONArray json_array = new JSONArray();

        try {

            json.put("command", "get_price_by_tariffs");
            json.put("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
            json.put("phone", Customer.getInstance().getPhone());
            json.put("code", Customer.getInstance().getCode());
            json.put("id_route", TaxiService.getInstance().getId_route());

            // The payment type goes out as a number: CASH 0, CASHLESS 1, PAY_CARD 2, and any other
            // type also 0.
            switch (order.getPaymentType()) {
                case CASH:
                    json.put("pay_type", 0);
                    break;
                case CASHLESS:
                    json.put("pay_type", 1);
                    break;
                case PAY_CARD:
                    json.put("pay_type", 2);
                    break;
                default:
                    json.put("pay_type", 0);
                    break;
            }

            json.put("use_bonuses", order.isUseBonus());

            // The order's service ids are sent as a JSON array under "tariff_add".
            for (Integer e : order.getTariffAdditional()) {
                json_array.put(e);
            }
            json.put("tariff_add", json_array);

            // "advanced" is sent only for a pre-order, as the string from PreOrderTime.toString.
            if (order.getPreOrderTime().isPreOrder()) {
                json.put("advanced", order.getPreOrderTime().toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        async = new OkAsyncPost(url);
        async.addHeader("Content-Type", "application/json");
        async.addBodyString(json.toString());
        async.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String response) {
                ((Activity) getBaseContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        tariffAdapter.notifyDataSetChanged();
                        try {
                            JSONObject jObject = new JSONObject(response);

                            JSONArray pr_tar = jObject.getJSONArray("get_price_by_tariffs");

                            for (int i = 0; i < pr_tar.length(); i++) {
                                try {
                                    JSONObject tar = new JSONObject(pr_tar.get(i).toString());
                                    // When getSizeId_route is above 1, the label is the
                                    // approximate prefix, the raw price and the currency;
                                    // otherwise the price is parsed as a double and formatted with
                                    // the price_min string.
                                    if (TaxiService.getInstance().getSizeId_route() > 1) {
                                        pre_tarrifs_price.put(tar.getString("tariff"), getBaseContext().getResources().getString(R.string.approximate) + " " + tar.getString("price") + " " + TaxiService.getInstance().getCurrency());
                                    } else {
                                        pre_tarrifs_price.put(tar.getString("tariff"), String.format(getBaseContext().getResources().getString(R.string.price_min), Double.parseDouble(tar.getString("price")), TaxiService.getInstance().getCurrency()));
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry is skipped and the other entries are still
                                    // read.
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (tariffsDialog.isShowing()) tariffsDialog.show();
                        tariffAdapter.notifyDataSetChanged();
                    }
                });
            }

            // Nothing happens on failure, so the map stays as cleared at the start of this call.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Shows only the services page; tariffAdapter is built for the selection index but is not put
     * on a page here.
     */
    private void showNewFuckingDialog2(View dialogView, TaxiServiceTariffs tariffs) {
        int api = TaxiService.getInstance().getApi();

        // Same placeholder step as in the tariff dialog, so the tariff adapter has a label for
        // each car type.
        if (api >= 52) {
            for (int i = 0; i < tariffs.getTariffList().size(); i++) {
                pre_tarrifs_price.put(tariffs.getTariffList().get(i).getCarType(), " ");
            }
        }
        final int[] tariffSelectedInd = new int[1];
        final Order order = view.getOrder();
        final RangeView rangeView = dialogView.findViewById(R.id.custom_view);
        final Button btn_close_tariffs = dialogView.findViewById(R.id.button5);
        final Button btn_confirm = dialogView.findViewById(R.id.button6);

        // The confirm button gets the brand color, with a lighter shade when pressed.
        set_buttons(btn_confirm, TaxiService.getInstance().getBrandColor());

        final LinearLayout linear_my_price = dialogView.findViewById(R.id.linear_my_price);
        // Tapping the own-price row hands the service's proposed price to the view.
        linear_my_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setProposePrice(TaxiService.getInstance().get_ProposePrice());
            }
        });

        // Only one page, services, so the services adapter goes to page 0.
        rangeView.setTabContent(R.string.services);
        final RecyclerCarTariffListAdapter tariffAdapter = new RecyclerCarTariffListAdapter(dialogView.getContext(), settings, pre_tarrifs_price);
        final RecyclerAdditionalListAdapter additionalAdapter = new RecyclerAdditionalListAdapter(dialogView.getContext());

        RecyclerView.LayoutManager additionalManager = additionalAdapter.getLayoutManager();
        rangeView.setPageUpdate(0, additionalAdapter, additionalManager, R.string.no_additional);

        additionalAdapter.setCurrencyName(TaxiService.getInstance().getCurrency());

        // Same search as in the tariff dialog: position of the order's tariff, or 0.
        int index = 0;
        for (int i = 0; i < tariffs.getTariffList().size(); i++)
            if (order.getTariffCar() != null && tariffs.getTariffList().get(i).getCarType().equalsIgnoreCase(order.getTariffCar())) {
                index = i;
                break;
            }

        tariffAdapter.setDataChanged(tariffs.getTariffList(), index);

        tariffSelectedInd[0] = index;
        tariffAdapter.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View view, int position, boolean checked) {
                if (checked) tariffSelectedInd[0] = position;
            }
        });

        LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> list = new LinkedHashMap<>();
        for (TaxiServiceTariffs.Additional a : tariffs.getAdditionalList()) {
            boolean isChecked = false;
            for (Integer id : order.getTariffAdditional())
                if (id == a.getId()) {
                    isChecked = true;
                    break;
                }
            list.put(a, isChecked);
        }
        additionalAdapter.setDataChanged(list);

        final List<Integer> additions = order.getTariffAdditional();


        additionalAdapter.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View view, int position, boolean checked) {

                // Each toggle resets all prices to the placeholder; unlike the tariff dialog, no
                // new prices are requested from here.
                if (api >= 52) {
                    for (int i = 0; i < tariffs.getTariffList().size(); i++) {
                        pre_tarrifs_price.put(tariffs.getTariffList().get(i).getCarType(), " ");
                    }
                    tariffAdapter.notifyDataSetChanged();
                }

                if (checked) {
                    if (tariffs.getAdditional(position) != null) {
                        int addId = tariffs.getAdditional(position).getId();
                        additions.add(addId);
                    }
                } else {
                    // The break right after remove keeps the loop from going on over a list that
                    // was just changed.
                    for (Integer id : additions) {
                        if (tariffs.getAdditional(position) != null && id == tariffs.getAdditional(position).getId()) {
                            additions.remove(id);
                            break;
                        }
                    }
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm writes the services and tariff to the order, recalculates, then has the
                // view request prices and refresh its services text before closing.
                if (!additions.isEmpty())
                    order.setTariffAdditional(additions);
                if (tariffs.getTariff(tariffSelectedInd[0]) != null) {
                    order.setTariffCar(tariffs.getTariff(tariffSelectedInd[0]).getCarType());
                    view.doFillTariffName(tariffs.getTariff(tariffSelectedInd[0]));
                    view.doPayCheckEnabled(tariffs.getTariff(tariffSelectedInd[0]).getOrder_type_in_app());
                }
                doCalculatePrice();
                view.get_pr_tar(order);
                view.update_additional_text();

                servicesDialog.dismiss();

            }
        });

        btn_close_tariffs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses without calling setTariffAdditional, setTariffCar or
                // doCalculatePrice.
                servicesDialog.dismiss();
            }
        });

        // The dialog cannot be cancelled, so only the two buttons close it.
        servicesDialogBuilder.setView(rangeView)
                .setCancelable(false);
        servicesDialog = servicesDialogBuilder.create();
        servicesDialog.show();
    }


    /**
     * Paints the button with a rounded background. Pressed, focused and activated add 100 to the
     * blue byte, capped at 255 so it never carries into green: 0xFF2040A0 gives 0xFF2040FF.
     */
    public void set_buttons(Button btn, int color) {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        // ColorStateList takes the first state set that matches, so the empty set, which matches
        // everything, has to stay last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_activated}, // activated
                new int[]{}
        };

        int pressed = (color & 0xFFFFFF00) | Math.min((color & 0xFF) + 100, 0xFF);
        int[] colors = new int[]{
                pressed,
                pressed,
                pressed,
                color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        // GradientDrawable.setColor with a ColorStateList exists only from API 21, so older
        // devices get no fill color, only the corner radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gradientDrawable.setColor(colorStateList);
        }

        gradientDrawable.setCornerRadius(10);
        btn.setBackground(gradientDrawable);
    }

}
