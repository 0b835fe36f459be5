// Stand-in for the tab list overlay: the name shown for an entry.
package net.minecraft;

public class class_355 {

    public class_2561 method_1918(class_640 entry) {
        return entry.method_2971() != null ? entry.method_2971().method_27661()
                : class_268.method_1142(entry.method_2955(), class_2561.method_43470(entry.method_2966().name()));
    }
}
