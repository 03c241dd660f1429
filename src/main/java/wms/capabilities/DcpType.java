/*
 * Reduces an HTTP tag to the online resources of its Get and Post methods. The nested Http and
 * HttpMethod objects are filled first by their own put calls and then handed up.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class DcpType extends StoreBase {

    protected OnlineResource get;
    protected OnlineResource post;
        
    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("HTTP")) {
            Http http = (Http)value;
            // The links are copied when HTTP arrives, so the Http object must already be complete.
            // A missing Get or Post leaves that field null, and a later HTTP tag replaces both.
            get = http.get != null ? http.get.onlineResource : null;
            post = http.post != null ? http.post.onlineResource : null;
        }
    }

    /**
     * Holds the OnlineResource that a Get or Post element carries.
     */
    protected static class HttpMethod extends StoreBase {

        protected OnlineResource onlineResource;

        public HttpMethod() {
        }

        @Override
        public void put(String tagName, Object value) {
            if (tagName.equals("OnlineResource")) {
                onlineResource = (OnlineResource)value;
            }
        }
    }

    /**
     * Holds the Get and Post method objects of one HTTP element.
     */
    protected static class Http extends StoreBase {

        protected HttpMethod get;
        protected HttpMethod post;

        public Http() {
        }

        @Override
        public void put(String tagName, Object value) {
            if (tagName.equals("Get")) {
                get = (HttpMethod)value;
            } else if (tagName.equals("Post")) {
                post = (HttpMethod)value;
            }
        }
    }
}
