/*
 * Builds a map from transaction codes to names at construction, by reading the int constants named
 * with a TRANSACTION_ prefix on the interface's nested Stub class.
 */
package ipc.transactions;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TransactionCodes {
    public HashMap transactionNames = new HashMap();
    public String interfaceName;

    public TransactionCodes(String interfaceName) {
        this.interfaceName = interfaceName;
        loadTransactions();
    }

    public final void loadTransactions() {
        try {
            // The nested class is loaded by its binary name with '$', so interfaceName must be
            // fully qualified; if the class cannot be loaded, the map stays empty and only a stack
            // trace is printed.
            Class<?> stubClass = Class.forName(interfaceName + "$Stub");
            Field[] fields = stubClass.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().startsWith("TRANSACTION_")) {
                    field.setAccessible(true);
                    // The constants are static, so the object argument is ignored.
                    int code = field.getInt(stubClass);
                    // For example, TRANSACTION_getInfo is stored as getInfo under its boxed int
                    // code; if two fields share a code, the one read last wins.
                    String name = field.getName().replaceFirst("TRANSACTION_", "");
                    transactionNames.put(code, name);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
