package com.nordenor.sign.activity.contract.create;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.nordenor.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new contract screens open with their titles; their code goes no further (no data, no actions). */
@RunWith(RobolectricTestRunner.class)
public class ContractCreatChooseTypeActivityTest {

    private static String title(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return activity.<TextView>findViewById(R.id.app_title_tv).getText().toString();
    }

    @Test
    public void eachScreenOpensUnderItsTitle() {
        assertEquals("发起合同", title(ContractCreatChooseTypeActivity.class));
        assertEquals("新增合同文件", title(ContractCreatChooseFileTypeActivity.class));
        assertEquals("选择签约人", title(ContractCreatChooseSignerActivity.class));
        assertEquals("增加签约人", title(ContractCreatAddSignerActivity.class));
        Robolectric.buildActivity(ContractCreatEditMainActivity.class).setup();
        Robolectric.buildActivity(ContractCreateEditorTypeOne.class).setup();
    }
}
