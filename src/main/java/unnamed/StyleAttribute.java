/*
 * Holds one custom attribute read from layout XML, with its value kept in the typed field that its
 * type code selects. parseAttributes reads the CustomAttribute styleable from a parser and keeps
 * the last name and the last value and type seen. If both a name and a value were found, it stores
 * one StyleAttribute in the map under that name. Type codes are 1-based, and setValue turns them
 * 0-based through CoreUtils.toZeroBased.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

public final class StyleAttribute {
    public int type;
    public float floatValue;
    public String stringValue;
    public int intValue;
    public int intRefValue;
    public boolean boolValue;
    public boolean explicitName;

    /**
     * type stays 0 here, so setValue throws until a type is assigned.
     */
    public StyleAttribute(){
        this.explicitName = false;
    }

    /**
     * Copies only the type from the given attribute, then stores the new value; explicitName stays
     * false.
     */
    public StyleAttribute(StyleAttribute styleAttribute, Object object) {
        this.explicitName = false;
        styleAttribute.getClass();
        this.type = styleAttribute.type;
        this.setValue(object);
    }

    public final void setValue(Object object) {
        // Type 0 throws from toZeroBased. Example: type 8 becomes 7 and lands in intValue. Types
        // above 8 match no case and leave every field unchanged.
        switch (CoreUtils.toZeroBased(this.type)) {
            case 0:
            case 7: {
                // The object must be the boxed class for its type: a mismatch throws
                // ClassCastException, and null throws while unboxing.
                this.intValue = (int)((Integer)object);
                return;
            }
            case 1: {
                this.floatValue = ((Float)object).floatValue();
                return;
            }
            // Cases 2 and 3 both write intRefValue.
            case 2: {
                this.intRefValue = (int)((Integer)object);
                return;
            }
            case 3: {
                this.intRefValue = (int)((Integer)object);
                return;
            }
            case 4: {
                this.stringValue = (String)object;
                return;
            }
            case 5: {
                this.boolValue = (boolean)((Boolean)object);
                return;
            }
            case 6: {
                this.floatValue = ((Float)object).floatValue();
            }
        }
    }

    public static void parseAttributes(Context context, XmlResourceParser parser, HashMap attributes) {
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), androidx.constraintlayout.widget.R.styleable.CustomAttribute);
        String name = null;
        int type = 0;
        Object value = null;
        boolean explicitName = false;
        // Only the indexes present in the XML are visited. When several value kinds appear, the
        // last one read sets both value and type.
        for(int i = 0; i < array.getIndexCount(); ++i) {
            int index = array.getIndex(i);
            if(index != 0) {
                // Index 10 sets the name as written and marks it explicit. Index 0, further below,
                // capitalizes the first letter instead.
                if(index == 10) {
                    name = array.getString(index);
                    explicitName = true;
                    continue;
                }
                if(index == 1) {
                    value = array.getBoolean(index, false);
                    type = 6;
                    continue;
                }
                if(index == 3) {
                    value = array.getColor(index, 0);
                    type = 3;
                    continue;
                }
                // Index 2 does not enter this block; it falls to the color read after it with type
                // 4.
                if(index != 2) {
                    if(index == 7) {
                        // The dimension from getDimension goes through applyDimension with unit 1,
                        // which is TypedValue.COMPLEX_UNIT_DIP. It is therefore scaled by the
                        // display density.
                        value = TypedValue.applyDimension(1, array.getDimension(index, 0.0f), context.getResources().getDisplayMetrics());
                        type = 7;
                    }
                    else if(index == 4) {
                        value = array.getDimension(index, 0.0f);
                        type = 7;
                    }
                    else if(index == 5) {
                        value = array.getFloat(index, Float.NaN);
                        type = 2;
                    }
                    else if(index == 6) {
                        value = array.getInteger(index, -1);
                        type = 1;
                    }
                    else if(index == 9) {
                        value = array.getString(index);
                        type = 5;
                    }
                    else if(index == 8) {
                        // Uses the resource id when the entry is a reference, otherwise reads it
                        // as a plain int, and gives -1 when neither works.
                        int resourceId = array.getResourceId(index, -1);
                        if(resourceId == -1) {
                            resourceId = array.getInt(index, -1);
                        }
                        value = resourceId;
                        type = 8;
                    }
                    continue;
                }
                value = array.getColor(index, 0);
                type = 4;
            }
            else {
                name = array.getString(index);
                if(name != null && name.length() > 0) {
                    // Example: "alpha" becomes "Alpha". An empty string stays empty, and name then
                    // still counts as found.
                    name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                }
            }
        }
        // Without both a name and a value nothing is stored. An existing entry under the same name
        // is replaced.
        if(name != null && value != null) {
            StyleAttribute attribute = new StyleAttribute();
            attribute.type = type;
            attribute.explicitName = explicitName;
            attribute.setValue(value);
            attributes.put(name, attribute);
        }
        // The TypedArray is recycled after the last read from it.
        array.recycle();
    }
}
