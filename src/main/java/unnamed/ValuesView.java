package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public final class ValuesView extends AbstractCollection {
    public final SmallArrayMap map;

    public ValuesView(SmallArrayMap map) {
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        ArrayList keys = new ArrayList();
        for (int i = 0; i < map.size(); i++) {
            keys.add(map.valueAt(i));
        }
        return keys.iterator();
    }

    @Override
    public final int size() {
        return map.size();
    }
}
