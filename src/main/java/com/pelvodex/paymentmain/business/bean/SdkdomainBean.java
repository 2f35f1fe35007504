/*
 * Models the global configuration response. It holds a message, an integer xsta, and a DataBean
 * containing an ApiDomainInfoBean of four domain strings plus a spare domain string. All classes
 * are Serializable holders with getters and setters only. Nothing here parses, checks or chooses
 * between the domains.
 */
package com.pelvodex.paymentmain.business.bean;

import java.io.Serializable;

/**
 * 获取的 全局配置参数列表 对应的Bean
 *
 */
public class SdkdomainBean implements Serializable {

    /**
     * Until set, message and data are null and xsta is 0.
     */
    public String message;
    public int xsta;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getXsta() {
        return xsta;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setXsta(int xsta) {
        this.xsta = xsta;
    }

    /**
     * DataBean and ApiDomainInfoBean implement Serializable because serializing the outer bean
     * also serializes data and api_domain_info.
     */
    public static class DataBean implements Serializable {
        public ApiDomainInfoBean api_domain_info;
        /**
         * The spare domain is stored as given. Nothing in this class falls back to it when
         * api_domain_info is null.
         */
        public String spare_sdkdomain_api;

        public ApiDomainInfoBean getApi_domain_info() {
            return api_domain_info;
        }

        public String getSpare_sdkdomain_api() {
            return spare_sdkdomain_api;
        }

        public void setApi_domain_info(ApiDomainInfoBean api_domain_info) {
            this.api_domain_info = api_domain_info;
        }

        public void setSpare_sdkdomain_api(String spare_sdkdomain_api) {
            this.spare_sdkdomain_api = spare_sdkdomain_api;
        }

        /**
         * Each of the four domain strings may be null until set, and none is checked to be a valid
         * host.
         */
        public static class ApiDomainInfoBean implements Serializable{

            public String pay_domain;
            public String payapi_domain;
            public String u_domain;
            public String m_domain;

            public String getPay_domain() {
                return pay_domain;
            }

            public String getPayapi_domain() {
                return payapi_domain;
            }

            public String getU_domain() {
                return u_domain;
            }

            public String getM_domain() {
                return m_domain;
            }

            public void setPay_domain(String pay_domain) {
                this.pay_domain = pay_domain;
            }

            public void setPayapi_domain(String payapi_domain) {
                this.payapi_domain = payapi_domain;
            }

            public void setU_domain(String u_domain) {
                this.u_domain = u_domain;
            }

            public void setM_domain(String m_domain) {
                this.m_domain = m_domain;
            }
        }
    }
}
