/*
 * A builder collects distinct, non-null control categories and builds a selector that holds its
 * own copy of the list.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouteSelector (com.android.support:mediarouter-v7, not
 * on Maven Central): the control categories a MediaRouter callback wants routes for.
 */
public final class MediaRouteSelector {

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {

        private final List<String> categories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(categories));
        }
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{controlCategories=" + controlCategories + "}";
    }
}
