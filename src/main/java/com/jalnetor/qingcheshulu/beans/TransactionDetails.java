/*
 * Account transaction bean whose getContent maps the numeric operation type to a display label.
 */
package com.jalnetor.qingcheshulu.beans;

public class TransactionDetails extends BeanBase {
    public int optType;
    public String createTime;
    public double fee;

    /**
     * An optType from 1 to 5 selects the top-up, deposit top-up, rental, violation or damage
     * charge label. Any other value, such as 0, keeps the top-up label set before the switch.
     */
    public String getContent(){
        String data = "账户充值";
        switch (optType){
            case 1:
                data = "账户充值";
                break;
            case 2:
                data = "押金充值";
                break;
            case 3:
                data = "租车扣款";
                break;
            case 4:
                data = "违章扣款";
                break;
            case 5:
                data = "损坏扣款";
                break;
        }
        return data;
    }
}
