package org.ta.easy.payment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.Await;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;

import stub.TaxiServer;

/**
 * A listener of any interface that keeps the results it hears; and the sign-in of the tests.
 */
final class Calls implements InvocationHandler {
    /** Calls that tell of progress or of a part of an answer. */
    private static final List<String> PARTS = Arrays.asList("onCheck", "onBegin", "onProgress",
            "onRouteListUpdate", "onBonus", "onProposePrice");
    private final List<Object[]> mResults = new ArrayList<>();
    /** The first argument of the result that await gave last. */
    Object arg;

    /** Starts the server afresh and signs the customer in at a service of that payment system. */
    static void signIn(String phone, String code, int paymentSystem) throws JSONException {
        TaxiServer.start();
        TaxiService service = TaxiService.getInstance();
        service.setId(1);
        service.setIp("127.0.0.1");
        service.setApi(54);
        service.setSettings(new TaxiServiceSettings(new JSONObject().put("payment_system", paymentSystem)));
        Customer.getInstance().setPhone(phone);
        Customer.getInstance().setCode(code);
    }

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    /**
     * Runs the main looper until the next result came, and gives its method's name.
     */
    String await() {
        Await.until(() -> !mResults.isEmpty());
        Object[] result = mResults.remove(0);
        arg = result[1];
        return (String) result[0];
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (!PARTS.contains(method.getName())) {
            mResults.add(new Object[]{method.getName(), args == null ? null : args[0]});
        }
        return null;
    }
}
