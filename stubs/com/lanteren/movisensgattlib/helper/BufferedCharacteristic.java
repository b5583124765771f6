// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.helper;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

/**
 * A characteristic whose attribute A carries samples of type D. Equal by UUID, like every
 * characteristic. The third constructor argument (0 at every caller) is accepted and not used.
 */
public class BufferedCharacteristic<A extends AbstractAttribute, D> extends Characteristic<A> {

    public BufferedCharacteristic(String uuid, String name, int flags, Class<A> attributeClass) {
        super(uuid, name, attributeClass);
    }
}
