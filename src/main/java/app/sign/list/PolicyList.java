/*
 * A final list type that passes its PolicyItem arguments, as a fixed-size list view, to the
 * inherited a. b_5 and clone copy it by creating an empty PolicyList and handing it c(), and
 * toBuilder seeds a Builder from c().
 */
package app.sign.list;

import androidx.camera.core.impl.f0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PolicyList extends f0_2 {
    public PolicyList(PolicyItem... items) {
        a(Arrays.asList(items));
    }

    @Override
    public f0_2 b_5() {
        f0_2 empty = empty();

        empty.a(c());
        return empty;
    }

    /**
     * Returns b_5's copy, so Object.clone is never called and no CloneNotSupportedException can
     * arise.
     */
    @Override
    public Object clone() {
        return b_5();
    }

    public Builder toBuilder() {
        return new Builder(c());
    }

    public static final class Builder {
        private final List maxHeight;

        /**
         * Keeps only the size of the given list: the stored list holds one null per element, so an
         * input of three items gives three nulls.
         */
        Builder(List list) {
            ArrayList listCopy = new ArrayList();
            this.maxHeight = listCopy;
            Iterator it = list.iterator();

            while (it.hasNext()) {
                it.next();
                listCopy.add(null);
            }
        }

        public List getOptional() {
            ArrayList optionalList = new ArrayList();
            Iterator it = this.maxHeight.iterator();

            while (it.hasNext()) {
                it.next();
                throw null;
            }
            return optionalList;
        }

        public List getPending() {
            ArrayList pendingList = new ArrayList();
            Iterator it = this.maxHeight.iterator();

            while (it.hasNext()) {
                it.next();
                throw null;
            }
            return pendingList;
        }

        public List getRequired() {
            ArrayList requiredList = new ArrayList();
            Iterator it = this.maxHeight.iterator();

            while (it.hasNext()) {
                it.next();
                throw null;
            }
            return requiredList;
        }

        public List getResolved() {
            ArrayList resolvedList = new ArrayList();
            Iterator it = this.maxHeight.iterator();

            while (it.hasNext()) {
                it.next();
                throw null;
            }
            return resolvedList;
        }
    }

    /**
     * Calls the varargs constructor with no items, so a receives an empty list.
     */
    public static PolicyList empty() {
        return new PolicyList();
    }
}
