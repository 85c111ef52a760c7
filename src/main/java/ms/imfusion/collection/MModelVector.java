package ms.imfusion.collection;

import java.util.Vector;

import ms.imfusion.model.MModel;

/**
 * A list of models that can also be searched and edited by model id.
 */
public class MModelVector<E> extends Vector<E> {

    public MModelVector() {
        super();
    }

    /**
     * @return the first model with the given id (compared ignoring case, as the models compare ids), or null
     */
    public synchronized E getElement(String id) {
        int index = indexOfId(id);
        return index < 0 ? null : elementAt(index);
    }

    /**
     * Removes the first model with the given id.
     *
     * @return whether one was removed
     */
    public synchronized boolean remove(String id) {
        int index = indexOfId(id);
        if (index < 0) {
            return false;
        }
        removeElementAt(index);
        return true;
    }

    private int indexOfId(String id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < elementCount; i++) {
            Object element = elementData[i];
            if (element instanceof MModel && id.equalsIgnoreCase(((MModel) element).id)) {
                return i;
            }
        }
        return -1;
    }
}
