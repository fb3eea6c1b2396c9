/*
 * Holds a payment target: a url together with a nested group of named parameter values. Both
 * levels are plain getter and setter pairs with no validation and no defaults beyond Java's own.
 * Unset strings therefore read as null, the int as 0 and the booleans as false.
 */
package sa.zalravex.inroster.model;

public class Payment {

    private String url;
    /**
     * Starts null, so getParameters returns null until setParameters is called.
     */
    private Parameters parameters;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Declared as an inner class rather than a static nested one, so each instance is tied to an
     * enclosing Payment instance. Code outside Payment needs a Payment to construct one.
     */
    public class Parameters {

        /**
         * Field names are kept exactly as written, underscores and capitals included, and their
         * accessors repeat them, for example getSec_key and getUDF1.
         */
        private String merchant;
        private String sec_key;
        private String md_flds;
        private String user_email;
        private String currency;
        private String order;
        /**
         * The transaction id is the only numeric field. The amount is kept as text, so no rounding
         * or parsing happens here.
         */
        private int transaction_id;
        private String amount;
        private String UDF1;
        /**
         * Boolean accessors use a get prefix rather than is, such as getOp_ssl and getTest_status.
         */
        private boolean op_ssl;
        private boolean op_post;
        private boolean test_status;
        private String processpage;

        public String getMerchant() {
            return merchant;
        }

        public void setMerchant(String merchant) {
            this.merchant = merchant;
        }

        public int getTransaction_id() {
            return transaction_id;
        }

        public void setTransaction_id(int transaction_id) {
            this.transaction_id = transaction_id;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getSec_key() {
            return sec_key;
        }

        public void setSec_key(String sec_key) {
            this.sec_key = sec_key;
        }

        public String getMd_flds() {
            return md_flds;
        }

        public void setMd_flds(String md_flds) {
            this.md_flds = md_flds;
        }

        public String getUser_email() {
            return user_email;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getUDF1() {
            return UDF1;
        }

        public void setUDF1(String UDF1) {
            this.UDF1 = UDF1;
        }

        public boolean getOp_ssl() {
            return op_ssl;
        }

        public void setOp_ssl(boolean op_ssl) {
            this.op_ssl = op_ssl;
        }

        public boolean getOp_post() {
            return op_post;
        }

        public void setOp_post(boolean op_post) {
            this.op_post = op_post;
        }

        public boolean getTest_status() {
            return test_status;
        }

        public void setTest_status(boolean test_status) {
            this.test_status = test_status;
        }

        public String getProcesspage() {
            return processpage;
        }

        public void setProcesspage(String processpage) {
            this.processpage = processpage;
        }

    }
}
