package com.nordenor.sign.tool;

import com.nordenor.sign.data.CharacterParser;
import com.nordenor.sign.data.IAllUsers;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class DataUtil {

    /**
     * Builds one SortModel per user, in input order. Each name is Base64-decoded first, and its
     * sort letter is the first pinyin letter in upper case. An empty pinyin string sorts under
     * "#".
     */
    public static List<SortModel> dataToSort(List<IAllUsers> allUsers) {
        List<SortModel> sortList = new ArrayList<SortModel>();
        for (int i = 0; i < allUsers.size(); i++) {
            SortModel sortModel = new SortModel();
            IAllUsers user = allUsers.get(i);
            String name = Xmlread.getFromBASE64StringUtf(user.getiContactName());
            // 设置全名
            sortModel.setName(name);
            // 汉字转换成拼音
            String pinyin = CharacterParser.getInstance().getSelling(name);
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            // The string is already upper case here. Anything outside A–Z, such as a digit, is
            // grouped under "#".
            if (sortString.matches("[A-Z]")) {
                // 判断为英文时将SortLetters变为大写
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // 否则为 “#”
                sortModel.setSortLetters("#");
            }
            // 设置bean
            sortModel.setIAllUsers(user);
            sortList.add(sortModel);
        }
        return sortList;
    }
}
