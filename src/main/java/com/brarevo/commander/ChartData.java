/*
 * Pairs a name with a float value in public mutable fields.
 */
package com.brarevo.commander;

public class ChartData {
    public String name;
    public float value;

    public ChartData(String _name, float _value) {
        name = _name;
        value = _value;
    }
}
