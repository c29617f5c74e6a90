/*
 * Serves as one callable object whose behaviour is chosen by kind: kinds 0 and 1 collect the
 * counts reported by several import batches and show a short toast once the last batch reports,
 * and kind 2 draws a two-tab agreement screen with agree and decline buttons. The five constructor
 * values are read back with casts whose target types depend on kind, so whoever builds an instance
 * must supply them in the order that branch expects. For kinds 0 and 1 the counters are Ref.IntRef
 * cells, so every callback built around the same cells adds into one shared total. The
 * two-argument invoke wraps the content in a Column and passes that Column's scope to the
 * three-argument invoke, and any kind other than 0, 1 or 2 throws there.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

/**
 * Implements both Function2 and Function3, so one instance can stand where a (Composer, Int)
 * content lambda or a three-argument callback is wanted; first to fifth hold untyped captured
 * values, and kind is checked again on every call rather than once.
 */
class ComposeLambda(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val fifth: Any?, val kind: Byte) : Function3<Any?, Any?, Any?, Any?>, Function2<Any?, Any?, Any?> {
  /**
   * The privacy dialog (PrivacyPolicyDialogKt) hands kind 2 to its Dialog as the whole content,
   * which Compose calls with (Composer, changed): the ColumnScope content then runs in a Column.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Builds a no-argument composable that opens a Column and calls the three-argument invoke with
    // that Column as the ColumnScope, the composer current at that point and 0 for the changed
    // flags, so no input is marked as unchanged.
    val body: @Composable () -> Unit = { androidx.compose.foundation.layout.Column { this@ComposeLambda.invoke(this, currentComposer, 0) } }
    (body as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
    return Unit
  }

  /**
   * Branches on kind for each call; p1 to p3 are batch counts for kinds 0 and 1, and the scope,
   * composer and changed flags for kind 2.
   */
  override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind.toInt()) {
    0 -> {
      // These four cells are shared with every other callback built around them, so each call
      // updates running totals rather than per-batch values; the toast can appear only if
      // pendingCount starts at the number of calls still to come.
      val addedCount = first as Ref.IntRef
      val existingCount = second as Ref.IntRef
      val rejectedCount = third as Ref.IntRef
      val pendingCount = fourth as Ref.IntRef
      val activity = fifth as com.selrotec.NativeFilmRollDetailActivity
      // The arguments are one batch's added, already present and rejected counts, in that order;
      // an argument that is not an Int throws ClassCastException.
      val addedDelta = p1 as Int
      val existingDelta = p2 as Int
      val rejectedDelta = p3 as Int
      addedCount.element += addedDelta
      existingCount.element += existingDelta
      rejectedCount.element += rejectedDelta
      // The counter drops only after the three additions, so the totals are complete by the time
      // it reaches zero. Example: with pending 2, the calls (3,1,0) and then (0,2,1) give added 3,
      // existing 3, rejected 1 and pending 0, and only the second call reaches the summary.
      pendingCount.element--
      // The summary is shown once the last pending import batch has reported
      if (pendingCount.element == 0) {
        val addedSummary = addedCount.element
        val existingSummary = existingCount.element
        val rejectedSummary = rejectedCount.element
        // The branch order decides which message is used: added and existing both above zero comes
        // first, then existing alone, then added alone. The rejected total is read only when added
        // and existing are both zero. Example: added 0, existing 0, rejected 2 falls to the fourth
        // branch, and all three at zero falls to the last.
        val summary = when {
          existingSummary > 0 && addedSummary > 0 -> "已添加 ${addedSummary} 张照片，${existingSummary} 张已存在"
          existingSummary > 0 && addedSummary == 0 -> "${existingSummary}张照片已存在"
          addedSummary > 0 -> "已添加 ${addedSummary} 张照片"
          rejectedSummary > 0 -> "没有添加照片（${rejectedSummary} 个与所选文件入口格式不符）"
          else -> "没有添加照片"
        }
        // The activity serves as the Context for the toast, and the message is shown only on the
        // call that takes pendingCount to exactly zero.
        Toast.makeText(activity, summary, Toast.LENGTH_SHORT).show()
      }
      Unit
    }
    // Does the same accumulation as kind 0, with a NativeHomeActivity as the fifth value; only the
    // source of the message text differs.
    1 -> {
      val addedCount = first as Ref.IntRef
      val existingCount = second as Ref.IntRef
      val rejectedCount = third as Ref.IntRef
      val pendingCount = fourth as Ref.IntRef
      val activity = fifth as com.selrotec.NativeHomeActivity
      val addedDelta = p1 as Int
      val existingDelta = p2 as Int
      val rejectedDelta = p3 as Int
      addedCount.element += addedDelta
      existingCount.element += existingDelta
      rejectedCount.element += rejectedDelta
      pendingCount.element--
      if (pendingCount.element == 0) {
        // Passes the final totals, in added, existing and rejected order, to
        // NativeHomeActivity.formatImportResultMessage and shows whatever text it returns.
        Toast.makeText(activity, com.selrotec.NativeHomeActivity.formatImportResultMessage(addedCount.element, existingCount.element, rejectedCount.element), Toast.LENGTH_SHORT).show()
      }
      Unit
    }
    2 -> {
      // The five values are the agree and decline callbacks, the selected-tab state and two scroll
      // states; each is cast by position, so the order used at construction must match.
      val onAgree = first as () -> Unit
      val onDecline = second as () -> Unit
      val tabState = third as androidx.compose.runtime.MutableIntState
      val scrollState = fourth as androidx.compose.foundation.ScrollState
      val pageScrollState = fifth as androidx.compose.foundation.ScrollState
      // scope is the ColumnScope the content runs in, and composer and changed come from the
      // caller, so the content composes into the caller's place in the tree.
      val scope = p1 as ColumnScope
      val composer = p2 as Composer
      val changed = p3 as Int
      // Declared with a ColumnScope receiver so the given scope can be applied when it runs; the
      // Column inside supplies its own scope, which the weight modifier further down relies on.
      val content: @Composable ColumnScope.() -> Unit = {
        androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.fillMaxSize().padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 12.dp), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start) {
          androidx.compose.material3.Text(text = "服务协议与隐私政策", modifier = androidx.compose.ui.Modifier.padding(bottom = 8.dp), fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, style = androidx.compose.material3.MaterialTheme.typography.titleLarge)
          // Reading tabState.intValue during composition makes a tab change recompose this row and
          // the page choice below.
          androidx.compose.material3.TabRow(selectedTabIndex = tabState.intValue) {
            // The tab items come from PrivacyTabContent, built with the same tabState the row
            // reads for its selected index, and they run directly with the current composer and 0
            // for the changed flags.
            PrivacyTabContent(tabState, 5).invoke(currentComposer, 0)
          }
          androidx.compose.material3.Text(text = "请上下滑动阅读全文", modifier = androidx.compose.ui.Modifier.padding(top = 6.dp, bottom = 2.dp), color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, style = androidx.compose.material3.MaterialTheme.typography.labelSmall)
          // weight(1f) gives this box all the height left in the full-size Column after the title,
          // tabs, hint, spacer and buttons, so the long text scrolls inside it while the buttons
          // stay on screen.
          androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.weight(1.0f).fillMaxWidth()) {
            // Only 0 selects the first page; every other value, including an index past the tab
            // count, shows the second page.
            if (tabState.intValue == 0) {
              // Scrolls with scrollState, which is held outside this lambda, so the first page
              // keeps its position while the other tab is shown; the card and the text below it
              // scroll together as one column.
              androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.fillMaxSize().verticalScroll(scrollState), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start) {
                // The card body comes from PrivacyDialogContent.cardContent; the container uses
                // the surfaceVariant colour at 0.45 alpha.
                androidx.compose.material3.OutlinedCard(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp), colors = androidx.compose.material3.CardDefaults.outlinedCardColors(containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)), content = PrivacyDialogContent.cardContent)
                androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.height(12.dp))
                androidx.compose.material3.Text(text = "隐私政策\n\nSelrotec（Android 版）\n\n更新日期：2026年6月17日\n\nSelrotec（以下简称「本应用」）非常重视用户的隐私保护。本隐私政策旨在说明我们在您使用本应用时如何收集、使用和保护您的信息。\n\n1. 信息收集\n\n本应用以本地管理与编辑为主，部分功能涉及联网与账户。我们收集信息的原则是「最小化」：\n\n• 照片与元数据：我们访问您的相册以导入照片并读取/记录拍摄参数。照片原图默认在您的本地设备上处理与存储；若您开启云同步，与胶卷相关的参数记录可能同步至服务器，原图不上传至我们的服务器。\n\n• 地理位置：若您授予权限，我们会获取或记录与照片相关的位置信息，用于胶卷足迹、展示或地点相关功能。相关数据可存储在本地；开启云同步时，地点类信息可能随胶卷数据上传至服务器。\n\n• 内购与订单支付：Selrotec PRO 订阅与官方冲扫等订单均通过支付宝完成 App 内支付。我们不收集银行卡号、支付密码，仅接收支付结果与订单状态以解锁权益或确认订单（具体以支付宝公示政策为准）。\n\n• 第三方云存储：若您连接百度网盘或 WebDAV，相关授权令牌（Token）将加密存储在您的设备中。我们不会将您的网盘文件内容经由我们的服务器中转存储。\n\n• 账户与登录：使用手机号订阅 Selrotec PRO、云同步等功能时，您需提供手机号码并通过短信验证码验证；我们可能将手机号及登录会话信息与您的账户关联并存储于服务器。官方冲扫通常可在未登录下按流程下单；订单中填写的收件手机号为履约联系方式，与账户登录无必然关联。\n\n• Android 设备标识符 / Android ID：我们会通过系统接口读取 Settings.Secure.ANDROID_ID（即系统提供的 Android 设备标识符，俗称 Android ID）。读取时机：仅在您点击「同意并继续」之后，于应用初始化、建立设备会话、检查更新等需要设备标识的业务流程中读取；因流程衔接，读取时刻可能与同意操作在时间上非常接近。收集方式与范围：该标识符可能在本机生成应用内持久设备标识时作为输入，并可能以原文或派生形式与我们的服务器交互，用于：设备会话注册与安全校验、订阅权益下的多设备数量管理、应用内检查更新及版本/灰度发布策略等。不用于广告追踪或个性化广告。\n\n• 已安装应用列表信息 / 软件列表：在您使用支付功能时，第三方 SDK（APP支付客户端SDK，包名 com.alipay.sdk）可能通过系统接口读取您设备上的已安装应用列表信息，用于支付环境安全校验与风险防控。该信息由该 SDK 按其自身隐私政策在本地处理或传输至支付宝服务器；Selrotec 自身不主动收集、存储或上传该信息至 Selrotec 服务器，不用于广告追踪。\n\n• 设备 MAC 地址：在您使用定位相关功能时，第三方 SDK（百度Android定位SDK，包名 com.baidu.location）可能读取设备的网络 MAC 地址等，用于 Wi-Fi 辅助定位与网络环境识别。该信息由该 SDK 按其自身隐私政策处理；Selrotec 自身不主动收集、存储或上传该信息至 Selrotec 服务器，不用于广告追踪。\n\n• 特定类型传感器列表：在您使用定位、地点选择、胶卷足迹等相关功能时，第三方 SDK（百度Android定位SDK、百度地图搜索 SDK）可能通过系统接口读取您设备上特定类型的传感器列表（如用于辅助定位的方向传感器等），用于辅助定位与环境识别。Selrotec 自身不读取设备传感器或传感器列表，不用于广告追踪；该信息由相应 SDK 按其自身隐私政策处理。\n\n• 其他设备信息：除上述外，我们可能向服务器同步设备型号、系统版本、应用版本、品牌与制造商等；用途包括兼容性、安全与问题排查。与 Android ID 相关的更细字段见个人信息收集清单页面。\n\n• 同意方式：您在首次启动（或政策更新后重新展示）阅读本隐私政策并点击「同意并继续」，即表示您已充分知悉我们会按上文说明读取 Android ID，且第三方 SDK 可能按上文说明读取已安装应用列表信息、设备 MAC 地址及特定类型传感器列表并用于所列目的；该同意与您使用本应用的联网、支付与位置类功能相对应。若您不同意，请点击「不同意并退出」或停止使用本应用。\n\n• 冲扫订单履约信息：若您使用官方冲扫下单，您填写的收件人姓名、手机号、收货地址等，用于配送与客服沟通，并存储于服务器。\n\n• 诊断日志：崩溃时可能生成本地日志；仅在您主动使用应用内上传/反馈功能时，我们才可能收集相应日志以协助排查。\n\n2. 信息使用\n\n收集的信息仅用于以下用途：\n\n• 提供与维护账户、订阅、云同步、冲扫下单与支付结果确认等功能（以本应用实际提供的能力为准）\n• 同步您的胶卷配置和参数记录（若您开启了云同步）\n• 提供基于地理位置的展示、筛选与地点相关能力\n• 保障服务安全、防范风险，以及优化应用性能和修复漏洞\n\n3. 信息安全\n\n我们采取行业标准的加密等措施保护您的数据。对于云同步及与服务器交互的数据，我们使用加密传输协议。百度网盘等第三方授权令牌在设备侧采用加密存储。\n\n4. 第三方服务\n\n本应用集成了以下第三方服务（部分以 SDK 形式接入；涉及敏感能力的 SDK 通常在您同意本政策后初始化）：\n\n• 支付宝：用于 Selrotec PRO 订阅、官方冲扫订单等 App 内支付\n• 百度网盘 API：仅在您主动授权并导入照片时使用\n• 百度地图 / 定位及相关搜索能力：在您授予位置权限并使用足迹、选点等功能时使用；必要信息由服务提供方依法处理\n• Google Play 服务（位置相关组件）：用于辅助位置能力（如系统融合定位），具体以设备与系统为准\n• Cloudflare：用于云同步、API 与站点等基础支撑及安全防护\n\n各第三方的名称、使用目的及隐私政策链接，以第三方信息共享清单（https://app.example/privacy-third-party-sdk.html）为准。下列为已集成且涉及个人信息处理的第三方 SDK 明示信息（与全国 SDK 管理服务平台登记信息一致）：\n\n第三方 SDK 明示\n\n1. APP支付客户端SDK（com.alipay.sdk）\n• SDK 名称：APP支付客户端SDK\n• 开发者：支付宝(杭州)信息技术有限公司\n• 收集信息范围：设备标识信息、网络信息、设备状态信息、已安装应用列表信息（软件列表）、支付结果信息等；具体以 SDK 隐私政策披露为准\n• 使用目的：完成 App 内支付、支付环境安全校验、风险防控与防欺诈验证\n• SDK 隐私政策链接：https://opendocs.alipay.com/open/54/01g6qm#%E6%94%AF%E4%BB%98%E5%AE%9D%20App%20%E6%94%AF%E4%BB%98%E5%AE%A2%E6%88%B7%E7%AB%AF%20SDK%20%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96\n\n2. 百度Android定位SDK（com.baidu.location）\n• SDK 名称：百度Android定位SDK\n• 开发者：北京百度网讯科技有限公司\n• 收集信息范围：设备位置信息（经纬度）、网络状态、Wi-Fi 信息、设备 MAC 地址、特定类型传感器列表、设备标识信息等；具体以 SDK 隐私政策披露为准\n• 使用目的：提供定位、逆地理编码、Wi-Fi 辅助定位、网络环境识别、地点展示与筛选能力\n• SDK 隐私政策链接：https://lbs.baidu.com/index.php?title=openprivacy\n\n其他第三方服务（如百度网盘 OAuth、Google Play 位置组件等）的详细说明见第三方信息共享清单（https://app.example/privacy-third-party-sdk.html）。\n\n5. 权限说明\n\n• 相册 / 照片权限：用于导入和保存照片\n• 定位权限：用于记录拍摄位置与足迹相关功能\n• 网络权限：用于云同步、网盘连接、账户与支付等\n\n应用内更新\n\n若您使用应用内更新安装包，系统可能要求安装应用相关权限（如「允许安装未知应用」）；您可在系统设置中管理。当前版本不申请相机权限。\n\n6. 用户权利\n\n您对您的个人信息享有以下权利：\n\n• 访问权：您可以在应用内查看与您相关的数据记录（以产品功能为准）\n• 删除权：您可以随时删除应用内数据，或卸载应用以删除本地数据；账户与云端数据删除规则见下文「数据保留」\n• 撤回同意：您可以在设备设置中随时撤回对相册、位置等权限的授权。Android ID 由系统提供，通常无单独「开关」；若您不同意基于 Android ID 的处理，请停止使用本应用或卸载应用，详见上文「同意方式」。\n• 注销账户：您可在应用内「设置 → 账号 → 注销账号」查看注销说明；或使用注册手机号发送邮件至 support@developer.example（主题注明「账号注销申请」）申请注销。我们将在收到申请后 15 个工作日内完成审核与账号注销；如有未完结订单等特殊情况，我们会通过邮件告知。\n• 数据导出等：如需导出数据或行使其他法定权利，请发送邮件至 support@developer.example，我们将在 15 个工作日内回复处理。\n\n7. 数据保留\n\n您的本地数据保留在您的设备上，直到您主动删除或卸载应用。对于云同步及与账户、订单相关的服务器数据，我们将在您删除账户后的合理期限内（例如 30 天）完成删除或匿名化处理，法律法规另有要求除外。\n\n8. 未成年人保护\n\n本应用不面向 13 周岁以下的儿童。如果我们发现在未经父母或其他监护人同意的情况下收集了儿童的个人信息，我们会尽快删除相关数据。如果您是家长或监护人，发现您的孩子向我们提供了个人信息，请联系我们。\n\n9. 隐私政策的变更\n\n我们可能会不时更新本隐私政策。更新后的政策将在本页面发布，并更新「更新日期」。如有重大变更，我们会通过应用内通知或其他合理方式告知您。\n\n10. 应用与开发者信息\n\n• 应用名称：Selrotec\n• 开发者名称：示例软件工作室\n• 联系邮箱：support@developer.example\n• 联系地址：示例省示例市示例路1号\n• 联系电话：+86 00000000000\n• APP 备案号：浙ICP备0000000000号\n\n11. 联系我们\n\n如果您对本隐私政策有任何疑问、投诉或行使个人信息相关权利，请通过上述开发者联系方式与我们联系。\n\n© 2026 Selrotec. 保留所有权利。\n浙ICP备0000000000号\n浙公网安备00000000000000号\nhttps://beian.miit.gov.cn/\nhttps://beian.mps.gov.cn/#/query/webSearch?code=00000000000000", color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface, style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
              }
            } else {
              // The second page is a single Text scrolled by its own pageScrollState, so the two
              // pages never share or reset each other's scroll position when the tab changes.
              androidx.compose.material3.Text(text = "最终用户许可协议\n\nSelrotec（iOS 与 Android 统一条款）\n\n更新日期：2026年4月7日\n\n说明：本页为 iOS 与 Android 共用的服务条款。未特别标注平台的条款对双端均适用。从 App Store 安装的 iOS 版本还须遵守文末「附则一」中 Apple 相关要求；Android 版本还须遵守「附则二」中与当前分发方式（含支付宝支付、未通过 Google Play 分发等）相关的补充说明。\n\n欢迎使用 Selrotec（以下简称「本应用」）。在您下载、安装或使用本应用之前，请务必仔细阅读并理解本最终用户许可协议（以下简称「本协议」）。您下载、安装或使用本应用，即表示您已阅读、理解并同意接受本协议的约束。\n\n1. 确认条款（通用）\n\n本协议由您与开发者 Selrotec（以下简称「开发者」）订立。就不同客户端，您还须遵守文末对应附则；附则与正文冲突时，就所涉平台及支付渠道而言以更具体的附则为准。\n\n2. 许可范围（通用）\n\n在您遵守本协议的前提下，开发者授予您一项有限的、非独占的、不可转让的许可，允许您在您拥有或控制的、已合法安装本应用的设备上，按本应用设计用途使用本应用，仅供个人非商业用途。未经开发者书面许可，您不得：\n\n• 出租、出借、再许可或商业化分发本应用；\n• 对本应用进行反向工程、反编译或反汇编（适用法律禁止该等限制的除外）；\n• 删除或篡改本应用内的权利声明或许可标识。\n\n3. 维护和支持\n\n开发者负责根据本协议或适用法律的要求，提供本应用的维护与客户支持（具体方式以应用内说明或开发者公示为准）。\n\n4. 保修与退款（概述）\n\n在法律允许的最大范围内，开发者对因本应用引起的、依法应由开发者承担的责任负责。若本应用存在不符合适用法律的瑕疵，您可依法向开发者主张权利。应用内购买、订阅、退款路径及账单争议因平台与支付渠道而异，详见第 13 条及附则。\n\n5. 产品责任\n\n您和开发者确认，开发者负责处理您或任何第三方就本应用或您持有、使用本应用而提出的索赔，包括但不限于：（i）产品责任索赔；（ii）本应用不符合适用法律或监管要求的索赔；（iii）依据消费者保护、隐私或类似法律提出的索赔。本协议不得将开发者对您的责任限制在适用法律允许的范围之外。\n\n6. 知识产权\n\n6.1 应用的知识产权\n\n本应用的所有内容，包括但不限于文字、图片、图标、界面设计、软件代码等，均受著作权法和其他知识产权法律保护。未经授权，您不得：\n\n• 将本应用用于本协议未许可的商业用途或二次开发；\n• 对本应用进行反向工程、反编译或反汇编（适用法律禁止该等限制的除外）；\n• 复制、修改、传播本应用的任何内容（法律允许的合理使用除外）。\n\n6.2 用户内容的知识产权\n\n您通过本应用上传或创建的照片及数据，其知识产权归您所有。\n\n6.3 第三方知识产权侵权\n\n如第三方主张本应用或您对本应用的使用侵犯其知识产权，开发者将负责调查、辩护、和解及解决该等主张（适用法律另有强制性规定的除外）。\n\n7. 法律合规\n\n您声明并保证：（i）您不在受美国政府禁运的国家，也不在被美国政府指定为「支持恐怖主义」的国家；（ii）您不在美国政府禁止或限制的名单上。您使用本应用还须遵守您所在司法辖区的法律法规。\n\n8. 开发者信息\n\n开发者名称：示例软件工作室\n\n联系信息：\n\n• 邮箱：support@developer.example\n• 地址：示例省示例市示例路1号\n• 电话：+8600000000000\n\n如有关于本应用的问题、投诉或索赔，请通过上述联系方式联系开发者。\n\n9. 第三方协议条款\n\n您在使用本应用时，必须遵守适用的第三方协议条款。例如：\n\n• 若您连接第三方网盘服务（如百度网盘、WebDAV），须遵守该第三方服务的服务条款；\n• 若您在 iOS 端通过 App Store 订阅 Selrotec PRO 等，须遵守 Apple 相关条款；\n• 若您通过支付宝完成 App 内支付（包括 iOS 与 Android 上的官方冲扫订单，以及 Android 上的 PRO 订阅等），须遵守支付宝及其关联服务公示的用户协议与规则。\n\n10. 服务说明\n\nSelrotec 是一款胶卷摄影管理工具，主要提供以下功能（以实际版本为准）：\n\n• 第三方网盘（百度网盘、WebDAV）照片导入\n• 云同步服务（通常需订阅 PRO；Android 端通常需登录账户）\n• 拍摄地点标记与足迹展示\n• 照片导入与参数记录\n• 胶卷信息记录与管理\n• 官方冲扫：下单及订单支付（iOS 与 Android 均可通过支付宝完成 App 内支付）；Android 端可按产品流程在未登录状态下完成冲扫下单与支付（具体以下单页为准）\n\n11. 用户账户\n\n• iOS：以设备本地使用为主；订阅 PRO 等能力通过 Apple 账户与 App Store 完成，具体以系统内流程为准。\n• Android：使用手机号 + 短信验证码登录 Selrotec 账户后，方可使用订阅购买、云同步等需绑定账户的联网服务；官方冲扫下单与支付可按产品流程在未登录状态下完成。您应使用本人合法持有的手机号登录，并对已登录账户下的行为负责。\n\n无论何种平台，您均须：对账户下的所有行为承担责任；妥善保管您的账户凭证（含验证码、登录态）；提供真实、准确的注册信息。\n\n12. 用户行为规范\n\n在使用本应用时，您同意：\n\n1. 不进行任何可能损害本应用或其他用户利益的行为\n2. 不干扰或破坏本应用的正常运行\n3. 不上传、存储包含违法内容的照片或数据\n4. 不利用本应用从事任何违法违规活动\n5. 遵守中华人民共和国相关法律法规\n\n13. 订阅服务（Selrotec PRO）与支付\n\n13.1 iOS（App Store 订阅与支付宝订单）\n\nSelrotec PRO 订阅（iOS）\n\n• 订阅方式：通过 Apple App Store 订阅和支付\n• 自动续费：订阅期满后将自动续费，除非您在当前订阅期结束前至少 24 小时取消\n• 取消订阅：您可以在 iPhone 的「设置」→「Apple ID」→「订阅」中管理或取消订阅\n• 退款政策：与 App Store 订阅相关的退款事宜由 Apple 按其规则处理，请联系 Apple 客服申请\n• 价格变更：我们保留调整订阅价格的权利，价格变更前会提前通知（依法及平台规则执行）\n\n官方冲扫等订单（iOS）\n\n• 支付方式：官方冲扫等订单的 App 内支付通过支付宝（含支付宝 App 支付相关能力）完成，具体以下单页与支付结果为准\n• 支付安全：由支付宝及其合作机构处理；开发者不收集您的银行卡密码、支付密码等核心支付凭据\n• 退款与争议：请优先通过支付宝客服或支付订单页指引处理；开发者将依法配合核实订单状态\n\n13.2 Android（支付宝；当前未通过 Google Play 分发）\n\n本应用提供 PRO 订阅与官方冲扫等服务；Android 端当前未通过 Google Play 分发，PRO 订阅与冲扫等订单的 App 内支付通过支付宝（含支付宝 App 支付相关能力）完成。价格、周期以订购页面及支付渠道展示为准。\n\n• 支付方式：由支付宝及其合作机构处理；开发者不收集您的银行卡密码、支付密码等核心支付凭据\n• 冲扫订单：与 iOS 端一致，官方冲扫订单通过支付宝完成，具体以下单页与支付结果为准\n• 自动续费：若您购买的是自动续费类订阅，续费规则以订购时说明及支付宝侧约定为准\n• 取消订阅 / 关闭续费：请在支付宝 App 内「我的」→「设置」或「支付设置」等相关入口中，查找「免密支付 / 自动扣款」或「订阅 / 商户代扣」等管理入口，按支付宝当前界面指引关闭对应 Selrotec 商户的自动续费或代扣（客户端版本不同，入口名称可能略有差异）\n• 退款与争议：请优先通过支付宝客服或支付订单页指引处理；开发者将依法配合核实订单状态\n• 价格调整：我们保留调整订阅价格与产品组合的权利，依法及适用规则提前告知\n\n您使用支付宝时，还须遵守《支付宝服务协议》等支付宝公示的规则。\n\n重要提示（双端）：取消订阅或关闭自动续费后，您通常仍可使用 PRO 功能直至当前已付费周期届满（以各平台订单为准）。订阅期结束后，部分功能将受到限制，但您的本地数据不会因订阅到期而自动删除。\n\n若未来 Android 版本上架 Google Play 或改用其他结算方式，开发者将更新本页面并告知。\n\n14. 数据与隐私\n\n我们重视您的隐私和数据安全：\n\n• 详细信息请参阅我们的隐私政策（https://app.example/privacy-android）（与本页同为 iOS / Android 统一说明）\n• Android：第三方 SDK 及个人信息收集说明见第三方信息共享清单（https://app.example/privacy-third-party-sdk.html）、个人信息收集清单（https://app.example/privacy-collected-info.html）\n• 我们不会向第三方出售您的个人数据（为提供服务所必需的处理、依法或经您授权的情形除外，详见隐私政策）\n• 云同步数据采用加密传输\n• 您的照片原图默认在本地处理；与账户、订单、同步相关的数据按隐私政策说明处理\n\n15. 免责声明\n\n在法律允许的最大范围内：\n\n1. 建议您定期备份重要数据\n2. 对于您存储在第三方网盘中的数据安全，我们不承担责任\n3. 对于因网络故障、系统维护、第三方服务中断等原因导致的服务暂停或数据丢失，我们不承担责任\n4. 对于因使用或无法使用本应用而造成的任何直接、间接、偶然、特殊或后果性损害，我们不承担责任\n5. 本应用按「现状」提供，不作任何明示或暗示的保证\n\n16. 服务变更与终止\n\n我们保留以下权利：\n\n• 对违反本协议的用户采取限制或终止服务等措施\n• 更新本协议内容，更新后的协议将在应用内或网站上公布\n• 随时修改、暂停或终止本应用的部分或全部功能\n\n如本协议发生重大变更，我们会通过应用内通知或其他合理方式告知您。\n\n17. 适用法律与争议解决\n\n本协议的订立、执行和解释均适用中华人民共和国法律。因本协议引起的或与本协议有关的任何争议，双方应首先友好协商解决；协商不成的，任何一方均可向被告住所地人民法院提起诉讼。\n\n18. 其他条款\n\n• 本协议构成您与开发者之间关于本应用使用的完整协议\n• 开发者未能行使或执行本协议的任何权利或规定，不构成对该权利或规定的放弃\n• 本协议的任何条款被认定为无效或不可执行，不影响其他条款的效力\n\n19. 联系我们\n\n如果您对本协议有任何疑问或建议，请联系我们：\n\n• 邮箱：support@developer.example\n• 地址：示例省示例市示例路1号\n• 电话：+8600000000000\n\n附则一：从 App Store 获取的 iOS 版本（Apple 相关要求）\n\n您和开发者（Selrotec）必须确认，下列条款在您使用从 App Store 获取的 iOS 版本时适用：本协议是您与开发者之间的协议，不是与 Apple Inc.（以下简称「Apple」）之间的协议。开发者，而非 Apple，对本应用及其内容承担全部责任。本协议中的使用规则不得与生效日期时的 Apple Media Services 条款和条件相冲突（开发者确认已有机会审查该条款和条件）。\n\n授予您的本应用许可仅限于：在您拥有或控制的任何 Apple 品牌产品上使用本应用的非转让许可，并受 Apple Media Services 条款和条件中规定的使用规则约束。但是，通过家庭共享或批量购买，购买者的其他关联账户可以访问和使用本应用。\n\n开发者负责根据本协议或适用法律的要求，提供本应用的任何维护和支持服务。您和开发者确认，Apple 对本应用不承担任何维护和支持义务。\n\n在法律允许的最大范围内，开发者对任何产品保修（无论是明示的还是法律默示的）承担全部责任，除非该保修被有效免责。若本应用不符合任何适用的保修，您可以通知 Apple，Apple 将向您退还本应用的购买价格；在法律允许的最大范围内，Apple 对本应用不承担任何其他保修义务，任何其他与不符合保修相关的索赔、损失、责任、损害、成本或费用均由开发者承担。\n\n您和开发者确认，开发者（而非 Apple）负责处理您或任何第三方就本应用或您拥有和/或使用本应用而提出的任何索赔，包括但不限于：（i）产品责任索赔；（ii）本应用不符合任何适用法律或监管要求的任何索赔；以及（iii）根据消费者保护、隐私或类似法律提出的索赔，包括与您的应用使用 HealthKit 和 HomeKit 框架相关的索赔。\n\n您和开发者确认，如果任何第三方声称本应用或您拥有和使用本应用侵犯了该第三方的知识产权，开发者（而非 Apple）将全权负责调查、辩护、和解和解决任何此类知识产权侵权索赔。\n\n您和开发者确认并同意，Apple 及其子公司是本协议的第三方受益人，在您接受本协议的条款和条件后，Apple 将有权（并将被视为已接受该权利）作为第三方受益人强制执行本协议。\n\n附则二：Android 版本补充说明\n\n分发渠道：当前 Selrotec Android 客户端未通过 Google Play 分发。您从各应用商店、官网下载、内测分发或开发者提供的其他渠道获取、安装本应用时，该等渠道可能另有用户协议、平台规则或隐私政策，请您一并阅读并遵守；就本应用功能本身及开发者向您提供的直接服务而言，与您相关的权利义务仍以本页正文及本附则为准。\n\n支付与受益人：iOS 端 Selrotec PRO 订阅以 App Store 为准；官方冲扫等订单在 iOS 与 Android 均可通过支付宝支付，细节以正文第 13.1、13.2 条为准。Android 端 PRO 订阅等亦通过支付宝处理。就 Android 客户端而言，本协议不设 Google、Apple 等公司为强制执行本协议全部条款的第三方受益人；应用商店或其运营方如对下载、更新、支付或售后有单独约定，以该方公示规则为准。\n\n未来变更：若未来通过 Google Play 或其他渠道分发或变更结算方式，开发者将更新本页并以应用内或网站公示等方式告知。\n\n© 2026 Selrotec. 保留所有权利。\n浙ICP备0000000000号\n浙公网安备00000000000000号\nhttps://beian.miit.gov.cn/\nhttps://beian.mps.gov.cn/#/query/webSearch?code=00000000000000", modifier = androidx.compose.ui.Modifier.fillMaxSize().verticalScroll(pageScrollState), color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface, style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
            }
          }
          // Keeps a fixed 12 dp gap between the scrolling area and the buttons; the weighted box
          // above takes any remaining height.
          androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.height(12.dp))
          // A tap calls onAgree directly; nothing here closes the dialog or records the choice, so
          // that is left to the callback.
          androidx.compose.material3.Button(onClick = onAgree, modifier = androidx.compose.ui.Modifier.fillMaxWidth(), shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)) {
            androidx.compose.material3.Text("同意并继续")
          }
          // onDecline is passed straight through in the same way, and both buttons fill the width,
          // so they stack as full-width rows.
          androidx.compose.material3.TextButton(onClick = onDecline, modifier = androidx.compose.ui.Modifier.fillMaxWidth()) {
            androidx.compose.material3.Text("不同意并退出")
          }
        }
      }
      // The content runs in the given scope inside a no-argument composable, which runs as (Composer, Int)
      // with the caller's composer (a ColumnScope lambda instance is no Function3 at run time).
      val inScope: @Composable () -> Unit = { scope.content() }
      @Suppress("UNCHECKED_CAST")
      val body = inScope as (Composer, Int) -> Unit
      // Runs the content with the caller's composer and changed flags; the call returns Unit,
      // which becomes the result of this branch and of invoke.
      body(composer, changed)
    }
    else -> throw UnsupportedOperationException("library-internal: SearchBarKt search bar shape")
  }
}
