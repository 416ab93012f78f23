package tw.evvedor.product;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.backend.FunctionOptions;
import tw.selvitro.model.backend.ParameterSet;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.product.IProduct;

/**
 * The parameter parsing of the product families, through the model classes built on the
 * intermediate classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductParameterTest {
    private static final String GARAGE_REPLY = "ACK READ FUNCTION,1:5,2:1,3:2,4:3,5:2,6:0,7:0,8:3,9:1,A:2,C:2,E:2,F:1";

    @Test
    public void labelledFunctionStringOfAVersion0GarageReadsAndWritesBackTheSameFields() {
        // PS19042 keeps the UART version of PS17088 (P710): labelled fields, B and D skipped.
        IProduct product = ProductFactory.createPkProduct("PS19042");
        assertEquals(0, product.getUartVersion());

        int[] values = product.decodeParameter(GARAGE_REPLY);
        assertEquals(5, values[0]);
        assertEquals(1, values[12]);
        // The parameter page compares these two to show its save hint.
        assertEquals(GARAGE_REPLY.substring(18), product.encodeParameter(values, null).substring(1));
    }

    @Test
    public void unreadableFunctionStringGivesTheDefaults() {
        IProduct product = ProductFactory.createPkProduct("PS19042");
        assertArrayEquals(product.getOptionDefaultValues(), product.decodeParameter("ACK READ FUNCTION,1:x"));
    }

    @Test
    public void multiByteRowsOfASwingModelSpanSeveralFieldsBigEndianFirst() {
        // PS20007 keeps the NewPhase1 decode and encode of PS17092 (P102U).
        IProduct product = ProductFactory.createPkProduct("PS20007");
        int[] values = product.getOptionDefaultValues();
        values[1] = 258;
        String function = product.encodeParameter(values, null);
        assertTrue(function, function.startsWith(",0,1,2,0,0,0,0,"));
        assertEquals(258, product.decodeParameter(function)[1]);
    }

    @Test
    public void hallOptionOfASwingModelSwapsInTheHallRowsAndBack() {
        // PS19016 keeps the hall and normal switch of PS18055 (P190U) on its first row.
        IProduct product = ProductFactory.createPkProduct("PS19016");
        assertArrayEquals(new Integer[]{1, 2}, product.updateParameterList(0, 2));
        assertEquals(R.array.array_7f0300dd, product.getOptionResource(1));
        assertEquals(10, product.getOptionDefaultValues()[1]);

        assertNull(product.updateParameterList(0, 2));
        assertArrayEquals(new Integer[]{1, 2}, product.updateParameterList(0, 1));
        assertEquals(R.array.array_7f0300dc, product.getOptionResource(2));
        assertNull(product.updateParameterList(3, 2));
    }

    @Test
    public void slidingModelOnVersion0LabelsItsFieldsPastTheSkipList() {
        // PS19030 keeps P500BH's skip list through PS17066: B, D, G, I, K, M, N and O.
        IProduct product = ProductFactory.createPkProduct("PS19030");
        StringBuilder labels = new StringBuilder();
        for (String field : product.encodeParameter(product.getOptionDefaultValues(), null).substring(1).split(",")) {
            labels.append(field.charAt(0));
        }
        assertEquals("123456789ACEFHJLP", labels.toString());
    }

    /** A proposal whose motor row picks the variant of its speed row, which the option table does not list. */
    private static final String DYNAMIC_PROPOSAL = "{\"proposalType\":\"PT9\",\"proposalVer\":\"1\",\"uartVer\":\"V3\",\"gateType\":\"swing\","
            + "\"fuctionSet\":[],\"parameterSet\":[{\"remark\":\"\",\"description\":\"\",\"index\":0,\"MOTOR\":[\"reference\",0,1,\"[0,1]\"]}],"
            + "\"parameterExt\":[{\"SPEED\":{\"reference_key\":\"MOTOR\",\"index\":1,\"remark\":\"\","
            + "\"func_array\":[[\"option\",0,1,\"[0,1]\"],[\"option\",1,1,\"[0,1,2]\"]]}}]}";

    /** The motor row's options only, stored as the backend's option table is. */
    private static final String MOTOR_OPTIONS = "{\"MOTOR\":{\"fun_name\":\"Motor\",\"function_level\":\"NORMAL\",\"options\":[\"AC\",\"DC\"]}}";

    /** The proposal as the backend client reads it. */
    private static AutoProduct dynamicProposalProduct() {
        SharedPreferencesDatabase.resetInstance();
        Map<String, FunctionOptions> options = new Gson().fromJson(MOTOR_OPTIONS, new TypeToken<Map<String, FunctionOptions>>(){}.getType());
        SharedPreferencesDatabase.getInstance().setParameterOptionInfoFromBackend(options);
        ResponseProposalInfo info = new GsonBuilder().registerTypeAdapter(ParameterSet.class, new ParameterSet.ParameterSetDeserializer())
                .create().fromJson(DYNAMIC_PROPOSAL, ResponseProposalInfo.class);
        return new AutoProduct(info);
    }

    @Test
    public void dynamicRowMissingFromTheOptionTableIsBuiltAsAnAdvancedRow() {
        AutoProduct product = dynamicProposalProduct();
        // The motor row, the speed row, then the 3 system config rows.
        assertEquals(5, product.getParameterSize());
        assertEquals(1, product.getFunctionLevel(0));
        assertEquals(2, product.getFunctionLevel(1));
        assertEquals(1, product.getOptionDefaultValue(1));
    }

    @Test
    public void changingTheReferenceRowSwitchesADynamicRowMissingFromTheOptionTable() {
        AutoProduct product = dynamicProposalProduct();
        assertEquals(Collections.singletonList(1), product.updateAutoProductParameterSetList("MOTOR", 1));
        assertEquals(5, product.getParameterSize());
        assertEquals(2, product.getFunctionLevel(1));
        // The second variant: default 1 and three options, each shifted by its offset of 1.
        assertEquals(2, product.getOptionDefaultValue(1));
        assertEquals(3, product.getParameterMax(1));
    }
}
