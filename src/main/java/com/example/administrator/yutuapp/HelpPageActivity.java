/*
 * Shows a help-center list of question rows and opens a detail screen for the tapped one. onCreate
 * inflates the layout, wires the back button and caches the row container. onStart then pairs the
 * title and answer arrays into view-model objects through GetHelpPageItemArr and hands them to
 * BuildHelpPageItem, which rebuilds the container's rows. Each row carries its view-model as its
 * tag, and a tap sends that object to HelpPageDetailActivity. onResume and onPause report page
 * visibility to MobclickAgent.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_HelpPage_VM;

// -------------------------------------------------------
//  帮助中心页面
// -------------------------------------------------------
public class HelpPageActivity extends Activity {

    // -------------------------------------------------------
    //  Global Field
    // -------------------------------------------------------
    private LinearLayout mParView = null;
    // ------Data------
    public String[] QuestionTitleStrArr = {"1.如何使用优惠券？", "2.怎么取消订单？", "3.商品申请退货退款及时间？", "4.轮胎能免费安装吗？安装流程是什么？", "5.保养安装费怎么算？", "6.轮胎和保养品不能安装可以退货吗？", "7.可以开发票吗？", "8.线上购物 线下服务", "9.优驰网正品保障联盟"};
    /**
     * Answers are matched to QuestionTitleStrArr by index, so answer i belongs to title i and both
     * arrays must keep the same order; they hold nine entries each. A shorter answer array makes
     * GetHelpPageItemArr throw ArrayIndexOutOfBoundsException.
     */
    public String[] QuestionContentStrArr = {"不同类型优惠券的面值和使用条件各有不同，您可访问“个人中心-我的优惠券”查看优惠券有效期和具体描述，如果符合条件，优惠券可在订单结算时直接选中使用并抵扣相应金额", "您可在“个人中心-我的订单”进入未支付订单详情，直接取消订单即可。目前取消订单仅支持未支付美容订单，如果您想取消轮胎、保养订单，您可拨打优驰客服会有专人为您服务。", "符合以下条件，可以要求退货\n  ①客户收到货物后两天之内，发现商品有明显的制造缺陷或者质量问题；\n  ②由于人为原因造成超过我们承诺到货之日5天还没收到货物的。\n退货流程：客户在系统提交退货申请，我们会在三个工作日内进行审批，审批通过后按照指引将货物退回制定地址。我们收到货后会按客户的付款方式退款原路退回。\n", "凡在优驰购买轮胎只需支付少量费用即可享受4S店级金牌安装轮胎服务，具体流程为：您就近选择一家优驰连锁安装店，并预约到店安装时间；您到店前，优驰安装店已经为您准备好了产品、技工和安装设备；您到店确认货品后，优驰安装店会为您提供专业的安装服务。", "优驰已经陆续上线各类保养服务。具体详情，请联系在线客服咨询。", "我们支持七天无理由退换货，但是前提是不能安装，不影响2次销售，如果不是质量问题，运费是需要您自己承担的 \n以下情况我们有权拒绝顾客退换货要求：\n    ①超过退换货期限的退换货要求；\n    ②退换货物不全或者外观受损；\n    ③客户发货单据丢失或者不全；\n④货物本身不存在质量问题的\n⑤机油、添加剂、防冻液、玻璃水、清洁剂等汽车养护类商品，如已拆封不予退换货\n⑥包装含防伪码的商品防伪码一经刮开不予退换货。\n    ⑦个人定制类物品\n    ⑧在商品退货时，如有赠品的主商品发生退货时，需将赠品一并提交退货，如有赠品未退回，则主商品无法全额退款。\n", "可以，如需开具发票，请在下单时订单附言上说明要求，填写抬头信息等，我们将为您开具“汽车用品”的发票并邮寄给您。\n如忘了在附言上留言，可以通过咨询我们的在线客服，或拨打我们的客服热线400-0000000，说明需开具发票的要求，我们的客服人员将尽快为您处理。\n", "打造中国第一个汽车后市场整体解决方案服务平台，优驰网不仅是一个专业的车品购物平台，更是集前期咨询顾问、后期安装服务、维护保养等一体化的服务平台。超大规模线下服务网点，覆盖全国300个城市，超30000名专业技师提供标准化服务，与全国10000家线下汽修服务点合作，点对点专门服务通道。\n目前，已开通轮胎，机油线下安装服务通道，凡在优驰网购买轮胎、机油等产品，如需专业安装服务，只需购买时支付少量费用，即可选择就近汽修服务点享受标准化专业安装服务，免除自行安装带来的麻烦和小型汽修厂价格不明朗烦恼，入店安装不再收取任何费用。敬请期待更多其它线下服务相继出台。\n\n安装服务订购流程\n（流程图片）\n", "优驰确保100%正品保证，牵手壳牌、米其林、博世、好孩子等知名汽车用品品牌，共同建立优驰正品保障联盟，共同对消费者承诺，优驰网销售的产品均为品牌正品，凡是在优驰网购买汽车用品的消费者，除了可以享受国家政策规定的售后保障之外，更可以享受优驰网提供的专享售后服务。\n优驰网所有供应商均承诺加入优驰正品保障联盟，从源头上共同把控商品的品牌和质量，为消费者提供符合国家标准规定的合格产品，更为消费者提供专享售后服务。\n \n    优驰正品保障联盟措施包括：\n    1、优驰网所供应商品均采购自各大知名品牌商正规渠道，从源头上保证所有商品均为原厂正品。\n    2、供应商承诺供应给优驰网的商品100%为原厂正品；\n    3、建立优驰品牌认证体系（YCBC），由优驰网联合第三方专业检测机构，对供应商的资质及供应商品进行认证检测；\n    4、商品进入优驰网流通环节，均会建立完整的溯源档案，确保每一件商品均有案可查；\n    5、优驰网不定期对供应商提供的商品进行检验抽查，确保每一件商品均为品牌正品；\n    6、优驰网对每一件出仓的商品均会进行测试检查，确保零瑕疵；\n7、消费者除了享受国家规定的7天无理由退货等标准售后服务以外，优驰正品保障联盟更推出：假一赔*先行赔付等消费者专享售后服务。\n\n优驰网联合专业认证机构对供应商进行严格的文件审核和现场审核，对审核合格的产品悬挂“YCBC”认证标识，并不定期进行抽查复审工作，严格落实“YCBC”认证体系。\n"};

    // -------------------------------------------------------
    //  Override Function
    // -------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helppage);

        // The back button only closes this activity, returning to whatever screen started it.
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The row container must be found here because onStart, which runs after onCreate, fills
        // it.
        mParView = findViewById(R.id.HP_Content_LL);
    }

    @Override
    public void onStart() {
        // Rows are rebuilt on every start, including on return from the detail screen;
        // BuildHelpPageItem clears the container first so rows are not duplicated.
        super.onStart();

        // 构建帮助中心数据
        WD_HelpPage_VM[] datas = GetHelpPageItemArr();
        // Bulid View
        BuildHelpPageItem(datas);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session covers only the time this
        // page is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    // -------------------------------------------------------
    //  Public Function
    // -------------------------------------------------------
    public WD_HelpPage_VM[] GetHelpPageItemArr() {
        // The result length follows the title array: with nine titles it holds nine view-models,
        // and index 0 pairs the first title with the first answer.
        WD_HelpPage_VM[] result = new WD_HelpPage_VM[QuestionTitleStrArr.length];
        for (int i = 0; i < QuestionTitleStrArr.length; i++) {
            WD_HelpPage_VM tmpVM = new WD_HelpPage_VM();
            tmpVM.QuestionTitle = QuestionTitleStrArr[i];
            // The author and answer-date fields get the same fixed strings for every item; only
            // the title and answer vary.
            tmpVM.UserName = "优驰官方";
            tmpVM.AnswerData = "2016-01-12";
            tmpVM.Answer = QuestionContentStrArr[i];
            result[i] = tmpVM;
        }
        return result;
    }

    public void BuildHelpPageItem(WD_HelpPage_VM[] QuestionArr) {
        // All sizes are read as whole pixels from dimension resources. Icon width and height,
        // padding, top margin and text size all use px12, while the text's left gap uses px8.
        int HeaderImgWidth = getResources().getDimensionPixelOffset(R.dimen.px12);
        int HeaderImgHeight = getResources().getDimensionPixelOffset(R.dimen.px12);
        int Padding = getResources().getDimensionPixelOffset(R.dimen.px12);
        int MarginTop = getResources().getDimensionPixelOffset(R.dimen.px12);
        int TextSize = getResources().getDimensionPixelOffset(R.dimen.px12);
        int TextMarginLeft = getResources().getDimensionPixelOffset(R.dimen.px8);

        // Removes the rows from any earlier call, so repeated onStart calls still show one copy of
        // the list.
        mParView.removeAllViews();

        for (int i = 0; i < QuestionArr.length; i++) {
            final WD_HelpPage_VM tmpVM = QuestionArr[i];
            RelativeLayout tmpRL = new RelativeLayout(this);
            LinearLayout.LayoutParams tmpLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin separates consecutive rows inside the vertical container.
            tmpLP.setMargins(0, MarginTop, 0, 0);
            tmpRL.setLayoutParams(tmpLP);
            tmpRL.setPadding(Padding, Padding, Padding, Padding);
            tmpRL.setBackgroundResource(R.color.colorActivityBG);
            // The view-model is stored on the row so the click listener can read it back from the
            // clicked view.
            tmpRL.setTag(tmpVM);
            tmpRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached only to these RelativeLayout rows, so the cast
                    // matches, and the model comes from the tag rather than from the loop
                    // variable.
                    RelativeLayout tmpLL = (RelativeLayout) v;
                    WD_HelpPage_VM HPVM = (WD_HelpPage_VM) tmpLL.getTag();
                    Intent intent = new Intent(HelpPageActivity.this, HelpPageDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    // The model is passed under the key "VM" as a Serializable extra, so the
                    // detail activity must read it with that same key.
                    mBundle.putSerializable("VM", HPVM);
                    intent.putExtras(mBundle);
                    HelpPageActivity.this.startActivity(intent);
                }
            });

            ImageView tmpIV = new ImageView(this);
            RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(HeaderImgWidth, HeaderImgHeight);
            tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmpRLP.addRule(RelativeLayout.CENTER_VERTICAL);
            tmpIV.setLayoutParams(tmpRLP);
            // Row icons get the ids 1, 11, 21 and so on, so row 3's icon gets 31. The title's
            // RIGHT_OF rule refers to this id and resolves among siblings, so each title finds its
            // own row's icon.
            tmpIV.setId(i * 10 + 1);
            tmpIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hp_head));
            tmpRL.addView(tmpIV);

            RelativeLayout.LayoutParams tmpRLP1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the title to the right of its row's icon through the id set above; the title
            // fills the rest of the row's width.
            tmpRLP1.addRule(RelativeLayout.RIGHT_OF, i * 10 + 1);
            tmpRLP1.addRule(RelativeLayout.CENTER_VERTICAL);
            tmpRLP1.setMargins(TextMarginLeft, 0, 0, 0);
            TextView tmpTV = new TextView(this);
            tmpTV.setLayoutParams(tmpRLP1);
            tmpTV.setText(tmpVM.QuestionTitle);
            // The unit is PX because the size was already converted to pixels; passing it as sp
            // would scale it a second time.
            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
            // Together with single-line mode, long titles are cut with a trailing ellipsis instead
            // of wrapping, so every row stays one line tall.
            tmpTV.setEllipsize(TextUtils.TruncateAt.END);
            tmpTV.setSingleLine(true);
            tmpRL.addView(tmpTV);

            // Rows are appended in array order, so the on-screen order matches the numbering
            // inside the titles.
            mParView.addView(tmpRL);
        }
    }
}
