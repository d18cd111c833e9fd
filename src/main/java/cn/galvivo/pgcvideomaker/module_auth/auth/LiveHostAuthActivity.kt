/*
 * Runs an identity check inside one activity by switching fragments in a single container: a start
 * screen, then three image screens for the ID card front, the ID card back and a handheld photo,
 * then a result screen. Each submitted bitmap is saved as a JPEG through an Rx chain. Saving it
 * moves the flow to the next image screen. Once the third image is saved, all three files are
 * batch-uploaded through CloudAdapter and the presenter's commitAuth is called. The presenter's
 * reply arrives in auth(), which shows the result screen and records the outcome that finish()
 * later posts through EventBus. The three relative path fields are shared state: saveBitmapByType
 * writes them, and both the upload and commitAuth read them, so the front, back and person steps
 * must run in that order.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.mine.presenter.AuthPresenter
import cn.galvivo.pgcvideomaker.module_auth.R
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.LiveHostAuthImageFragment
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.LiveHostAuthResultFragment
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.LiveHostAuthStartFragment
import cn.galvivo.pgcvideomaker.module_auth.contract.AuthContract
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.upload.UploadFile
import cn.galvivo.util.ImageUtil

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.PermissionUtils

import dialog.LoadingDialog
import dialog.MessageDialog
import dialog.ProgressDialogs

import event.EventMessage

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import rx.RxTransformers

import session.Session

import util.DialogUtils
import util.JsonUtils
import util.LogUtils2
import util.StoragePaths
import util.ToastUtils

import view.AuthView

/**
 * @desc 认证页面，所有操作都在本Activity内完成，内部通过切换fragment实现
 */
@Route(path = "/auth/user_auth")
class LiveHostAuthActivity : MvpBaseActivity<AuthContract.Presenter>(), AuthView {

    /**
     * Type codes for the three photos. Each is put into an image fragment's arguments under
     * "TYPE_KEY" and comes back in onSubmit, where it selects which path field to write and which
     * step follows.
     */
    companion object {
        private const val TYPE_ID_CARD_FRONT = 1//身份证正面照
        private const val TYPE_ID_CARD_BACK = 2//身份证反面照
        private const val TYPE_ID_CARD_PERSON = 3//身份证手持照
    }

    init {
        Handler(Looper.myLooper())
    }

    /**
     * Created on demand by addSubscribe and null until the first subscription is added.
     */
    private var disposables: CompositeDisposable? = null
    var loadingDialog: LoadingDialog? = null
    var startFragment: LiveHostAuthStartFragment? = null
    var idCardFrontFragment: LiveHostAuthImageFragment? = null
    var idCardBackFragment: LiveHostAuthImageFragment? = null
    var idCardPersonFragment: LiveHostAuthImageFragment? = null
    var resultFragment: LiveHostAuthResultFragment? = null
    /**
     * Paths relative to StoragePaths.rootPath, set by saveBitmapByType and null until the matching
     * photo is saved. The same string becomes the upload key and the argument to commitAuth.
     */
    var idCardFrontPath: String? = null
    var idCardBackPath: String? = null
    var idCardPersonPath: String? = null
    /**
     * Read from the intent JSON and passed to the result fragment under "TYPE_KEY_PLACE".
     */
    private var place: String? = null
    /**
     * When true, onPrimary sets RESULT_OK with the launching intent before finishing.
     */
    var groupWithdraw: Boolean = false
    /**
     * Set only in auth() and read in finish(). If the activity closes before the server answers,
     * the posted result is false.
     */
    private var authSuccess : Boolean = false
    private val TAG = LiveHostAuthActivity::class.java.simpleName


    /**
     * Shape of the JSON carried in the intent. Its toString leaves out isGroupWithdraw.
     */
    data class ParamModel(var place: String? = null, var isGroupWithdraw: Boolean = false) {
        override fun toString(): String {
            return "ParamModel(place=$place)"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.live_host_auth
    }

    /**
     * Permissions are requested once at startup. Pressing start on the first screen asks again,
     * and only that second request moves on to the image screens.
     */
    override fun initData(savedInstanceState: Bundle?) {
        parseIntentParams()
        showStartFragment()
        requestCameraPermission()
    }

    /**
     * Every exit that goes through finish(), whether back from the start screen or onPrimary on
     * the result screen, builds {"data":{"success":authSuccess},"option":"auth"} and hands it,
     * wrapped in an EventMessage, to EventBus.getDefault().m before super.finish(). For example,
     * leaving before any result posts success false.
     */
    override fun finish() {
        val jsonObject = JSONObject()
        val dataObject = JSONObject()
        dataObject.put("success", authSuccess)
        jsonObject.put("data", dataObject)
        jsonObject.put("option", "auth")
        LogUtils2.log("mytest complete  $jsonObject")
        EventBus.getDefault().m(EventMessage(jsonObject))
        super.finish()
    }

    /**
     * The JSON string sits under "param_key" inside a bundle stored under the same key. A missing
     * bundle or a null parse result leaves place null and groupWithdraw false through the ?. and
     * ?: operators.
     */
    private fun parseIntentParams() {
        val paramValue = intent?.getBundleExtra("param_key")?.getString("param_key")
        val parseBean = JsonUtils.fromJson(paramValue, ParamModel::class.java)
        place = parseBean?.place
        groupWithdraw = parseBean?.isGroupWithdraw ?: false
    }

    fun getFMManager() = supportFragmentManager

    fun getTAG() = TAG

    fun getDisposables() = disposables

    /**
     * Builds relativeDir + "photos/" + userFolder + "/" + newFileName() + ".jpg" and stores it in
     * the field before writing. The file is written to rootPath + "/" + that path with 80 passed
     * to saveBitmapToFile. The result is the Boolean from saveBitmapToFile, and the path field is
     * updated even when that call returns false. An unknown type returns false and leaves all
     * paths unchanged.
     */
    private fun saveBitmapByType(type: Int, bitmap: Bitmap, t: Int): Boolean {
        return when(type){
            TYPE_ID_CARD_FRONT -> {
                idCardFrontPath = StoragePaths.relativeDir + "photos/" + Session.userFolder + "/" + DialogUtils.newFileName() + ".jpg"
                ImageUtil.INS.saveBitmapToFile(bitmap, StoragePaths.rootPath + "/" + idCardFrontPath, 80)
            }
            TYPE_ID_CARD_BACK -> {
                idCardBackPath = StoragePaths.relativeDir + "photos/" + Session.userFolder + "/" + DialogUtils.newFileName() + ".jpg"
                ImageUtil.INS.saveBitmapToFile(bitmap, StoragePaths.rootPath + "/" + idCardBackPath, 80)
            }
            TYPE_ID_CARD_PERSON -> {
                idCardPersonPath = StoragePaths.relativeDir + "photos/" + Session.userFolder + "/" + DialogUtils.newFileName() + ".jpg"
                ImageUtil.INS.saveBitmapToFile(bitmap, StoragePaths.rootPath + "/" + idCardPersonPath, 80)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Creates a new start fragment and keeps it in startFragment. The result screen's close
     * handlers and the front screen's back handler later pass this same instance to
     * FragmentUtils.a, so it must be set before they run.
     */
    private fun showStartFragment() {
        LogUtils2.logWithTag(TAG, "initView")
        startFragment = LiveHostAuthStartFragment()
        startFragment?.setListener(object : LiveHostAuthStartFragment.StartListener {

            override fun onBack() {
                finish()
            }

            override fun onStart() {
                LogUtils2.logWithTag(TAG, "LiveHostAuthStartFragmentCallBack,initView")
                requestPermission()
            }
        })
        FragmentUtils.a(getFMManager(), startFragment!!, R.id.fragment_container)
    }

    /**
     * On grant, startFragment is passed to FragmentUtils.i and the front image screen is shown. On
     * denial, a dialog offers PermissionUtils.w on confirm. Cancel does nothing, so the user stays
     * on the start screen.
     */
    private fun requestPermission() {
        PermissionUtils.y("CAMERA", "STORAGE")
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    LogUtils2.logWithTag(TAG, "requestPermission、,onGranted")
                    FragmentUtils.i(startFragment!!)
                    showImageSelectFragment(TYPE_ID_CARD_FRONT)
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    MessageDialog.show(
                        this@LiveHostAuthActivity, "权限申请", "请在设置中打开相机和存储权限", "取消", "去打开",
                        object : MessageDialog.ActionListener {
                            override fun onConfirm() {
                                PermissionUtils.w()
                            }

                            override fun onCancel() {}
                        })
                }
            }).A()
    }

    /**
     * The save runs inside Observable.just(0).map, so the disk write happens in the Rx chain, and
     * RxTransformers decides its scheduling. The disposable is registered through addSubscribe. On
     * true, the flow moves front to back, back to person, and person to upload. On false, a toast
     * is shown and the current screen stays, so the same step can be resubmitted. Errors are only
     * logged.
     */
    @SuppressLint("AutoDispose")
    private fun operateOnImageSelect(type: Int, bitmap: Bitmap) {
        LogUtils2.logWithTag(TAG, "operateOnImageSelect,type=$type,bitmap=$bitmap")

        Observable.just(0)
            .map { saveBitmapByType(type, bitmap, it) }
            .compose(RxTransformers.instance.observableTransformer())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    LogUtils2.logWithTag(TAG, "operateOnImageSelect,onSubscribe")
                    addSubscribe(d)
                }

                override fun onNext(t: Boolean) {
                    LogUtils2.logWithTag(TAG, "operateOnImageSelect,onNext,t=$t")
                    if (t) {
                        when (type) {
                            TYPE_ID_CARD_FRONT -> {
                                showImageSelectFragment(TYPE_ID_CARD_BACK)
                            }
                            TYPE_ID_CARD_BACK -> {
                                showImageSelectFragment(TYPE_ID_CARD_PERSON)
                            }
                            TYPE_ID_CARD_PERSON -> {
                                uploadIdCardImages()
                            }
                        }
                    } else {
                        ToastUtils.show("保存图片失败请重试")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils2.logWithTag(TAG, "operateOnImageSelect,onError,error=${e.message}")
                    e.printStackTrace()
                }

                override fun onComplete() {
                    LogUtils2.logWithTag(TAG, "operateOnImageSelect,onComplete")
                }
            })
    }

    /**
     * Same request and denial dialog as requestPermission, but a grant only logs, because this
     * call runs at startup before the user has pressed start.
     */
    private fun requestCameraPermission() {
        LogUtils2.logWithTag(TAG, "requestPermission")
        PermissionUtils.y("CAMERA", "STORAGE")
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    LogUtils2.logWithTag(TAG, "requestPermission、,onGranted")
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    MessageDialog.show(
                        this@LiveHostAuthActivity, "权限申请", "请在设置中打开相机和存储权限", "取消", "去打开",
                        object : MessageDialog.ActionListener {
                            override fun onConfirm() {
                                PermissionUtils.w()
                            }

                            override fun onCancel() {}
                        })
                }
            }).A()
    }

    /**
     * Any earlier result fragment is passed to FragmentUtils.i before a new one is built. Its
     * arguments carry the outcome under "TYPE_KEY" and place under "TYPE_KEY_PLACE".
     */
    fun showAuthResultPage(success: Boolean) {
        LogUtils2.logWithTag(TAG, "showAuthResultPage,success")
        if (resultFragment != null) {
            FragmentUtils.i(resultFragment!!)
        }
        resultFragment = LiveHostAuthResultFragment()
        val bundle = Bundle()
        bundle.putBoolean("TYPE_KEY", success)
        bundle.putString("TYPE_KEY_PLACE", place)
        resultFragment?.arguments = bundle
        resultFragment?.setListener(object : LiveHostAuthResultFragment.AuthResultListener {
            // onClose and onSecondary do the same thing. They pass every existing result and image
            // fragment to FragmentUtils.i and return to the stored startFragment. Pressing start
            // again re-requests permissions and restarts from the front photo, and the old path
            // fields stay until each one is overwritten.
            override fun onClose() {
                if (resultFragment != null) {
                    FragmentUtils.i(resultFragment!!)
                }
                if (idCardFrontFragment != null) {
                    FragmentUtils.i(idCardFrontFragment!!)
                }
                if (idCardBackFragment != null) {
                    FragmentUtils.i(idCardBackFragment!!)
                }
                if (idCardPersonFragment != null) {
                    FragmentUtils.i(idCardPersonFragment!!)
                }
                FragmentUtils.a(getFMManager(), startFragment!!, R.id.fragment_container)
            }

            override fun onSecondary() {
                if (resultFragment != null) {
                    FragmentUtils.i(resultFragment!!)
                }
                if (idCardFrontFragment != null) {
                    FragmentUtils.i(idCardFrontFragment!!)
                }
                if (idCardBackFragment != null) {
                    FragmentUtils.i(idCardBackFragment!!)
                }
                if (idCardPersonFragment != null) {
                    FragmentUtils.i(idCardPersonFragment!!)
                }
                FragmentUtils.a(getFMManager(), startFragment!!, R.id.fragment_container)
            }

            // The launching intent is returned as the result only for group withdraw. In every
            // case finish() then posts the stored authSuccess.
            override fun onPrimary() {
                if (groupWithdraw) {
                    val intent = this@LiveHostAuthActivity.intent
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        })
        FragmentUtils.a(getFMManager(), resultFragment!!, R.id.fragment_container)
    }

    /**
     * Each call builds a fresh fragment and replaces the field's reference. Before that, the old
     * fragment of the same type and the fragment of the previous step are passed to
     * FragmentUtils.i. Back navigation follows person, then back, then front, then start, because
     * each onBack re-shows the previous step as a new fragment. Unknown types are ignored.
     */
    fun showImageSelectFragment(type: Int) {
        LogUtils2.logWithTag(TAG, "showImageSelectFragment,type=$type")
        when (type) {
            TYPE_ID_CARD_FRONT -> {
                if (idCardFrontFragment != null) {
                    FragmentUtils.i(idCardFrontFragment!!)
                }
                idCardFrontFragment = LiveHostAuthImageFragment()
                idCardFrontFragment?.setListener(object :
                    LiveHostAuthImageFragment.OnAuthImageListener {
                    override fun onSubmit(type: Int, bitmap: Bitmap) {
                        operateOnImageSelect(type, bitmap)
                    }

                    override fun onBack() {
                        // The front screen's back handler returns to the existing start fragment
                        // instead of creating a new one.
                        FragmentUtils.i(idCardFrontFragment!!)
                        FragmentUtils.a(getFMManager(), startFragment!!, R.id.fragment_container)
                    }
                })
                val bundle = Bundle()
                bundle.putInt("TYPE_KEY", TYPE_ID_CARD_FRONT)
                idCardFrontFragment?.arguments = bundle
                FragmentUtils.a(getFMManager(), idCardFrontFragment!!, R.id.fragment_container)
            }
            TYPE_ID_CARD_BACK -> {
                if (idCardBackFragment != null) {
                    FragmentUtils.i(idCardBackFragment!!)
                }
                if (idCardFrontFragment != null) {
                    FragmentUtils.i(idCardFrontFragment!!)
                }
                idCardBackFragment = LiveHostAuthImageFragment()
                idCardBackFragment?.setListener(object :
                    LiveHostAuthImageFragment.OnAuthImageListener {
                    override fun onSubmit(type: Int, bitmap: Bitmap) {
                        operateOnImageSelect(type, bitmap)
                    }

                    override fun onBack() {
                        showImageSelectFragment(TYPE_ID_CARD_FRONT)
                    }
                })
                val bundle = Bundle()
                bundle.putInt("TYPE_KEY", TYPE_ID_CARD_BACK)
                idCardBackFragment?.arguments = bundle
                FragmentUtils.a(getFMManager(), idCardBackFragment!!, R.id.fragment_container)
            }
            TYPE_ID_CARD_PERSON -> {
                if (idCardPersonFragment != null) {
                    FragmentUtils.i(idCardPersonFragment!!)
                }
                if (idCardBackFragment != null) {
                    FragmentUtils.i(idCardBackFragment!!)
                }
                idCardPersonFragment = LiveHostAuthImageFragment()
                idCardPersonFragment?.setListener(object :
                    LiveHostAuthImageFragment.OnAuthImageListener {
                    override fun onSubmit(type: Int, bitmap: Bitmap) {
                        operateOnImageSelect(type, bitmap)
                    }

                    override fun onBack() {
                        showImageSelectFragment(TYPE_ID_CARD_BACK)
                    }

                })
                val bundle = Bundle()
                bundle.putInt("TYPE_KEY", TYPE_ID_CARD_PERSON)
                idCardPersonFragment?.arguments = bundle
                FragmentUtils.a(getFMManager(), idCardPersonFragment!!, R.id.fragment_container)
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Takes the fragment from FragmentUtils.d and routes the system back press to that screen's
     * own handler, so it matches the on-screen back button. For example, on the person screen it
     * re-shows the back-card screen. A null result finishes the activity. A fragment that matches
     * none of the fields is ignored, because the when has no else.
     */
    override fun onBackPressed() {
        val fragment = FragmentUtils.d(getFMManager())
        if (fragment == null) {
            finish()
            return
        }
        when (fragment) {
            startFragment -> {
                finish()
            }
            idCardBackFragment -> {
                idCardBackFragment?.listener?.onBack()
            }
            idCardFrontFragment -> {
                idCardFrontFragment?.listener?.onBack()
            }
            idCardBackFragment -> {
                idCardBackFragment?.listener?.onBack()
            }
            idCardPersonFragment -> {
                idCardPersonFragment?.listener?.onBack()
            }
            resultFragment -> {
                resultFragment?.listener?.onClose()
            }
        }
    }

    /**
     * A null disposable is skipped. The composite is created on first use, so getDisposables() is
     * non-null after this call.
     */
    fun addSubscribe(disposable: Disposable?) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposable?.let { getDisposables()!!.add(it) }
    }

    fun onError(msg: String) {
        ToastUtils.showWithContext(this, msg)
    }

    /**
     * One list is reused across uploads; uploadIdCardImages clears it before refilling it.
     */
    private val uploadFileList: Lazy<MutableList<UploadFile>> =
        lazy { ArrayList<UploadFile>() }

    fun getUploadFileList(): MutableList<UploadFile> {
        return uploadFileList.value
    }

    /**
     * Reached only after the person photo is saved, so all three path fields are set by this
     * point. Each UploadFile gets rootPath + relative path as its path and the bare relative path
     * as its key, in the order front, back, person.
     */
    fun uploadIdCardImages() {
        LogUtils2.logWithTag(TAG, "uploadBitmapAndCommit,idCardFrontPath=$idCardFrontPath,idCardBackPath=$idCardBackPath,idCardPersonPath=$idCardPersonPath")
        var uploadFile = UploadFile(); uploadFile.path = StoragePaths.rootPath + idCardFrontPath; uploadFile.key = idCardFrontPath
        var uploadFile2 = UploadFile(); uploadFile2.path = StoragePaths.rootPath + idCardBackPath; uploadFile2.key = idCardBackPath
        var uploadFile3 = UploadFile(); uploadFile3.path = StoragePaths.rootPath + idCardPersonPath; uploadFile3.key = idCardPersonPath
        getUploadFileList().clear()
        getUploadFileList().add(uploadFile)
        getUploadFileList().add(uploadFile2)
        getUploadFileList().add(uploadFile3)
        uploadBitmapAndCommit(getUploadFileList())
    }

    /**
     * The loading dialog is kept in loadingDialog so that onAnyoneFailure or auth() can dismiss
     * it. Only onComplete(true) calls commitAuth with the three relative paths, and the server's
     * reply returns through auth(). onComplete(false) only logs.
     */
    fun uploadBitmapAndCommit(list: List<UploadFile>) {
        loadingDialog = ProgressDialogs.create(this, getString(R.string.loading))
        DialogUtils.show(loadingDialog)
        CloudAdapter.batchUpload(list, object : CloudAdapter.UploadCallback {
            override fun onProgress(progress: Int) {
                LogUtils2.log("onProgress$progress")
            }

            override fun onAnyoneSuccess(s: String) {
                LogUtils2.log("onAnyoneSuccess$s")
            }

            override fun onAnyoneFailure(s: String) {
                LogUtils2.log("onAnyoneFailure$s")
                if (loadingDialog != null) {
                    DialogUtils.dismiss(loadingDialog!!)
                }
            }

            override fun onComplete(success: Boolean) {
                LogUtils2.log("onComplete$success")
                if (success) {
                    LogUtils2.log("onComplete上传成功后认证")
                    presenter.commitAuth(idCardFrontPath, idCardBackPath, idCardPersonPath)
                }
            }
        })
    }

    /**
     * The success argument is not read; only code 200 counts. For example, code 200 shows the
     * result page with true and sets authSuccess to true, while code 500 shows false. Either way,
     * the flag is stored before the user can tap anything that calls finish().
     */
    override fun auth(success: Boolean, code: Int, msg: String) {
        if (loadingDialog != null) {
            DialogUtils.dismiss(loadingDialog!!)
        }
        if (code == 200) {
            showAuthResultPage(true)
            authSuccess = true
        } else {
            showAuthResultPage(false)
            authSuccess = false
        }
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // dark status bar icons on a white status bar
        val systemUiVisibility = window.decorView.systemUiVisibility
        // The OR keeps the flags already set and adds light-status-bar mode, giving dark icons on
        // the white bar.
        window.decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }

    /**
     * The presenter is bound to this view, which is how commitAuth results reach auth().
     */
    override fun initPresenter(): AuthContract.Presenter? {
        return AuthPresenter(this)
    }
}
