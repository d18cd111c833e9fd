/*
 * Runs an identity check in one activity by swapping fragments in a single container. The pages
 * are a start page, three capture pages (card front, card back, hand-held photo) and a result
 * page. Each captured bitmap is saved to a JPEG, and a successful save opens the next capture
 * page. After the third save, the three files are batch-uploaded and the presenter's submitAuth is
 * called with their relative paths. The presenter answers through auth, which picks the success or
 * failure result page, and every call to finish posts a BindEvent carrying the final success flag.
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
import androidx.annotation.IntRange
import androidx.fragment.app.FragmentManager
import account.AccountManager
import org.greenrobot.eventbus.EventBus
import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.pgcvideomaker.mine.presenter.AuthPresenter
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.AuthImageFragment
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.AuthResultFragment
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.AuthStartFragment
import cn.galvivo.pgcvideomaker.module_auth.contract.AuthContract
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.upload.UploadFile
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.PermissionUtils
import cn.galvivo.utils.ImageUtil
import com.alibaba.android.arouter.facade.annotation.Route
import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.dialog.DialogHelper
import event.BindEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import app.util.DensityUtils
import app.util.JsonUtils
import app.util.Logger
import app.util.StoragePaths
import util.ToastUtils2
import app.auth.ui.AuthView
import cn.galvivo.pgcvideomaker.R

/**
 * Registered with ARouter under this path, so other modules open the screen by path instead of by
 * class reference.
 */
@Route(path = "/auth/user_auth")
class AuthActivity : MvpBaseActivity<AuthContract.Presenter>(), AuthView {
    companion object

    val TAG = AuthActivity::class.java.simpleName;
    private val mainHandler: Handler? = Looper.myLooper()?.let { Handler(it) }

    private var startFragment: AuthStartFragment? = null


    /**
     * Each capture page reference is replaced on every visit to its step. Keeping it lets the
     * previous instance be removed first and lets onBackPressed recognise which page is on top.
     */
    private var idFrontFragment: AuthImageFragment? = null// 第一张图 正面

    private var idBackFragment: AuthImageFragment? = null// 第二张图 反面

    private var idPersonFragment: AuthImageFragment? = null// 第三张图 手持face

    private var resultFragment: AuthResultFragment? = null

    /**
     * These paths are relative to StoragePaths.rootDir. Each stays null until its capture is saved
     * and gets a fresh file name on every recapture; going back to an earlier step does not clear
     * it.
     */
    private var idCardFrontPath: String? = null// 第一张图 正面

    private var idCardBackPath: String? = null// 第二张图 反面

    private var idCardPersonPath: String? = null// 第三张图 手持face

    /**
     * Read from the launch intent and only forwarded to the result page under TYPE_KEY_PLACE.
     */
    private var place: String? = null

    private var loadingDialog: BaseDialog? = null

    /**
     * When true, tapping retry on the result page sets RESULT_OK with the incoming intent before
     * finishing.
     */
    private var isGroupWithdraw = false

    /**
     * Written only by auth and read by finish, so the posted event reports false unless a code 200
     * answer arrived before leaving.
     */
    private var authSuccess = false

    /**
     * One list reused for every submission; commitIdCardImages clears it before refilling, so
     * recaptures never pile up entries.
     */
    private val uploadFileList: MutableList<UploadFile> by lazy {
        arrayListOf<UploadFile>()
    }

    override fun getLayoutId(): Int {
        return R.layout.module_auth_layout_auth_activity
    }


    /**
     * Created on the first addSubscribe and collects the subscriptions of image saves.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * 添加订阅
     *
     * @param disposable
     */
    fun addSubscribe(disposable: Disposable?) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        // A null disposable is ignored, but the container is still created on the first call.
        if (disposable != null) {
            disposables!!.add(disposable)
        }
    }

    /**
     * The start page is added before permissions are asked, so the screen has content even if the
     * request is denied; the same request runs again when the user taps start.
     */
    override fun initData(savedInstanceState: Bundle?) {
        parseIntent()
        showStartPage()
        requestStoragePermission()
    }

    private fun parseIntent() {
        // The extra is a Bundle under "param_key" that holds a JSON string under the same key. A
        // null model leaves place null and isGroupWithdraw false through the safe calls below.
        val dataBundle = intent?.getBundleExtra("param_key")
        val paramModel = JsonUtils.fromJson(dataBundle?.getString("param_key"), ParamModel::class.java)
        place = paramModel?.place
        isGroupWithdraw = paramModel?.isGroupWithdraw ?: false
    }

    /**
     * Only code decides the outcome; the success flag and msg are not read. For example, code 200
     * shows the success page and sets authSuccess true, while 500 shows the failure page and
     * leaves it false. The loading dialog from the upload is dismissed first in both cases.
     */
    override fun auth(success: Boolean, code: Int, msg: String?) {
        DensityUtils.dismissDialog(loadingDialog)
        if (code == 200) {
            showAuthResultPage(true)
            authSuccess = true
        } else {
            showAuthResultPage(false)
            authSuccess = false
        }
    }

    /**
     * Builds {"data":{"success":authSuccess},"option":"auth"} and posts it before super.finish.
     * Leaving by back on the start page, by retry, or by the start page's own back button
     * therefore always reports a result.
     */
    override fun finish() {
        val finalResult = JSONObject()
        val data = JSONObject()
        data.put("success", authSuccess)
        finalResult.put("data", data)
        finalResult.put("option", "auth")
        Logger.logDebug("mytest complete  $finalResult")
        EventBus.getDefault().post(BindEvent(finalResult))
        super.finish()
    }

    fun getFMManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * The presenter is given this activity as its view, which is how the auth callback above gets
     * called.
     */
    override fun initPresenter(): AuthContract.Presenter {
        return AuthPresenter(this)
    }

    /**
     * 初始化请求权限界面
     * 相机 存储权限
     */
    private fun requestStoragePermission() {
        // Asks for storage and camera as soon as the screen opens. A grant does nothing more here.
        // A denial shows a dialog whose confirm button opens the app's system settings page and
        // whose cancel does nothing.
        Logger.logWithTag(TAG, "requestPermission");
        // 定义需要申请的权限列表
        val storagePermissionBean = PermissionBean(
            "STORAGE",
            getString(R.string.module_auth_permission_tip_title_storage),
            getString(R.string.module_auth_permission_tip_content_storage)
        )

        val cameraPermissionBean = PermissionBean(
            "CAMERA",
            getString(R.string.module_auth_permission_tip_title_camera),
            getString(R.string.module_auth_permission_tip_content_camera)
        )
        val permissions = mutableListOf<PermissionBean>().apply {
            add(storagePermissionBean)
            add(cameraPermissionBean)
        }


        PermissionHelper.request(this, permissions, object : PermissionHelper.PermissionCallback {
            override fun onGranted(granted: List<String>) {
                // 可在此刷新UI或做初始化
            }

            override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                // 显示提示
                CommonDialog.showDialog(
                    this@AuthActivity,
                    "权限申请",
                    "请在设置中打开相机和存储权限",
                    "取消",
                    "去打开",
                    object : CommonDialog.ButtonListener {
                        override fun onConfirm() {
                            PermissionUtils.launchAppDetailsSettings()
                        }

                        override fun onCancel() {
                        }
                    }
                )
            }
        })

    }

    /**
     * 展示开始认证界面
     */
    private fun showStartPage() {
        Logger.logWithTag(TAG, "initView");
        // The start page is created once and kept for the activity's life. The same instance is
        // added back when the user backs out of the front capture or closes or cancels the result
        // page.
        startFragment = AuthStartFragment().apply {
            listener = object : AuthStartFragment.StartListener {
                override fun onBack() {
                    finish()
                }

                // Capture can only begin from here: the permissions are requested again, and the
                // front capture page opens only on a grant.
                override fun onStart() {
                    Logger.logWithTag(
                        this@AuthActivity.TAG,
                        "AuthStartFragmentCallBack,initView"
                    );
                    // 定义需要申请的权限列表
                    val storagePermissionBean = PermissionBean(
                        "STORAGE",
                        this@AuthActivity.getString(R.string.module_auth_permission_tip_title_storage),
                        this@AuthActivity.getString(R.string.module_auth_permission_tip_content_storage)
                    )

                    val cameraPermissionBean = PermissionBean(
                        "CAMERA",
                        this@AuthActivity.getString(R.string.module_auth_permission_tip_title_camera),
                        this@AuthActivity.getString(R.string.module_auth_permission_tip_content_camera)
                    )
                    val permissions = mutableListOf<PermissionBean>().apply {
                        add(storagePermissionBean)
                        add(cameraPermissionBean)
                    }


                    PermissionHelper.request(this@AuthActivity, permissions, object : PermissionHelper.PermissionCallback {
                        override fun onGranted(granted: List<String>) {
                            // Removing does not drop the reference, so later steps can add this
                            // same instance back with startFragment!!.
                            FragmentUtils.remove(startFragment!!)
                            showImageSelectFragment(1)
                        }

                        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                            // 显示提示
                            CommonDialog.showDialog(
                                this@AuthActivity,
                                "权限申请",
                                "请在设置中打开相机和存储权限",
                                "取消",
                                "去打开",
                                object : CommonDialog.ButtonListener {
                                    override fun onConfirm() {
                                        PermissionUtils.launchAppDetailsSettings()
                                    }

                                    override fun onCancel() {
                                    }
                                }
                            )
                        }
                    })
                }
            }
        }.also { FragmentUtils.add(getFMManager(), it, R.id.fl_container) }
    }

    /**
     * 展示图像选择界面
     */
    private fun showImageSelectFragment(@IntRange(from = 1, to = 3) type: Int) {
        // Each step removes any old instance of its own page and, for steps 2 and 3, the previous
        // step's page, then adds a new one. For example, type 2 removes the old back page and the
        // front page before adding a fresh back page.
        Logger.logWithTag(TAG, "showImageSelectFragment,type=$type");
        when (type) {
            1 -> {
                idFrontFragment?.let { FragmentUtils.remove(it) }
                idFrontFragment =
                    AuthImageFragment().apply {
                        setListener(object : AuthImageFragment.Listener {
                            // The type reported by the fragment, not the number of this branch,
                            // decides which path is written and which step follows the save.
                            override fun onImageSubmitted(type: Int, bitmap: Bitmap) {
                                saveSelectedImage(type, bitmap)
                            }

                            override fun onBack() {
                                // Back from the front capture returns to the kept start page
                                // rather than finishing.
                                FragmentUtils.remove(idFrontFragment!!)
                                FragmentUtils.add(getFMManager(), startFragment!!, R.id.fl_container)
                            }

                        })
                    }.also {
                            val bundle = Bundle()
                            // Arguments are set before the add so the page can read its type under
                            // TYPE_KEY.
                            bundle.putInt("TYPE_KEY", 1)
                            it.arguments = bundle
                            FragmentUtils.add(getFMManager(), it, R.id.fl_container)

                    }
            }
            2 -> {
                idBackFragment?.let { FragmentUtils.remove(it) }
                idFrontFragment?.let { FragmentUtils.remove(it) }
                idBackFragment =
                    AuthImageFragment().apply {
                        setListener(object : AuthImageFragment.Listener {
                            override fun onImageSubmitted(type: Int, bitmap: Bitmap) {
                                saveSelectedImage(type, bitmap)
                            }

                            override fun onBack() {
                                // Back from the back capture rebuilds the front step, which
                                // discards the previous front page; the saved front path stays as
                                // it was.
                                showImageSelectFragment(1)
                            }

                        })
                    }.also {
                        val bundle = Bundle()
                        bundle.putInt("TYPE_KEY", 2)
                        it.arguments = bundle
                        FragmentUtils.add(getFMManager(), it, R.id.fl_container)
                    }
            }
            3 -> {
                idPersonFragment?.let { FragmentUtils.remove(it) }
                idBackFragment?.let { FragmentUtils.remove(it) }
                idPersonFragment =
                    AuthImageFragment().apply {
                        setListener(object : AuthImageFragment.Listener {
                            override fun onImageSubmitted(type: Int, bitmap: Bitmap) {
                                saveSelectedImage(type, bitmap)
                            }

                            override fun onBack() {
                                // Back from the hand-held photo step rebuilds the back step the
                                // same way.
                                showImageSelectFragment(2)
                            }

                        })
                    }.also {
                            val bundle = Bundle()
                            bundle.putInt("TYPE_KEY", 3)
                            it.arguments = bundle
                            FragmentUtils.add(getFMManager(), it, R.id.fl_container)
                    }
            }
        }
    }

    /**
     * 展示认证结果
     */
    private fun showAuthResultPage(authSuccess: Boolean) {
        Logger.logWithTag(TAG, "showAuthResultPage,success");
        // A result page left from an earlier submission is removed before the new one is created.
        resultFragment?.let { FragmentUtils.remove(it) }
        resultFragment =
            AuthResultFragment().apply {
                listener = object : AuthResultFragment.ResultListener {
                    // Close and cancel do the same thing: every capture and result page is removed
                    // and the start page is shown again. The stored paths and authSuccess are left
                    // unchanged.
                    override fun onClose() {
                        resultFragment?.let { FragmentUtils.remove(it) }
                        idFrontFragment?.let { FragmentUtils.remove(it) }
                        idBackFragment?.let { FragmentUtils.remove(it) }
                        idPersonFragment?.let { FragmentUtils.remove(it) }
                        FragmentUtils.add(getFMManager(), startFragment!!, R.id.fl_container)
                    }

                    // Retry ends the activity, so finish posts the current authSuccess value with
                    // the event.
                    override fun onRetry() {
                        if (isGroupWithdraw) {
                            this@AuthActivity.setResult(Activity.RESULT_OK, intent)
                        }
                        finish()
                    }

                    override fun onCancel() {
                        resultFragment?.let { FragmentUtils.remove(it) }
                        idFrontFragment?.let { FragmentUtils.remove(it) }
                        idBackFragment?.let { FragmentUtils.remove(it) }
                        idPersonFragment?.let { FragmentUtils.remove(it) }
                        FragmentUtils.add(getFMManager(), startFragment!!, R.id.fl_container)
                    }
                }
            }.also {
                val bundle = Bundle()
                // On this page TYPE_KEY holds the boolean outcome, unlike the capture pages where
                // it holds an int type.
                bundle.putBoolean("TYPE_KEY", authSuccess)
                bundle.putString("TYPE_KEY_PLACE", place)
                it.arguments = bundle
                FragmentUtils.add(getFMManager(), it, R.id.fl_container)
            }
    }


    /**
     * 保存选择的图像到文件
     *
     * @param type 图像类型，1-idFront，2-idBack，3-idPerson
     * @param bitmap 选择的图像
     */
    @SuppressLint("AutoDispose")
    private fun saveSelectedImage(@IntRange(from = 1, to = 3) type: Int, bitmap: Bitmap) {
        // The map step returns the Boolean from saveBitmapToFile, and any type outside 1 to 3 maps
        // to false. In onNext, true moves the flow forward and false shows a toast asking the user
        // to retry, leaving the current page in place.
        Logger.logWithTag(TAG, "operateOnImageSelect,type=${type},bitmap=$bitmap");
        Observable.just(0).map {
            when (type) {
                1 -> {
                    // The stored path is relative to StoragePaths.rootDir. It is the path used as
                    // the upload target and passed to submitAuth, while the file itself is written
                    // under rootDir. DensityUtils.createFileName() keeps repeated captures for the same user from
                    // sharing a file name.
                    idCardFrontPath =
                        StoragePaths.usersDir + "photos/" + AccountManager.userId + "/" + DensityUtils.createFileName() + ".jpg"
                    // The file is written at rootDir + "/" + relative path. The same third
                    // argument, 80, is passed for all three images.
                    ImageUtil.INS.saveBitmapToFile(bitmap, StoragePaths.rootDir + "/" + idCardFrontPath, 80)
                }
                2 -> {
                    idCardBackPath =
                        StoragePaths.usersDir + "photos/" + AccountManager.userId + "/" + DensityUtils.createFileName() + ".jpg"
                    ImageUtil.INS.saveBitmapToFile(bitmap, StoragePaths.rootDir + "/" + idCardBackPath, 80)
                }
                3 -> {
                    idCardPersonPath =
                        StoragePaths.usersDir + "photos/" + AccountManager.userId + "/" + DensityUtils.createFileName() + ".jpg"
                    ImageUtil.INS.saveBitmapToFile(bitmap, StoragePaths.rootDir + "/" + idCardPersonPath, 80)
                }
                else -> false
            }
        }.compose(RxSchedulers.ioToMain())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    Logger.logWithTag(TAG, "operateOnImageSelect,onSubscribe")
                    // Registered so the subscription is held in the shared CompositeDisposable.
                    addSubscribe(d)
                }

                override fun onNext(t: Boolean) {
                    Logger.logWithTag(TAG, "operateOnImageSelect,onNext,t=$t");
                    // The save outcome drives the step order: a saved front opens the back
                    // capture, a saved back opens the hand-held capture, and a saved hand-held
                    // photo starts the upload.
                    if (t) {
                        when (type) {
                            1 -> {
                                showImageSelectFragment(2)
                            }
                            2 -> {
                                showImageSelectFragment(3)
                            }
                            3 -> {
                                commitIdCardImages()
                            }
                            else -> {
                            }
                        }
                    } else {
                        ToastUtils2.showShort("保存图片失败请重试")

                    }
                }

                // A thrown error is only logged; no toast is shown and the page stays as it is.
                override fun onError(e: Throwable) {
                    Logger.logWithTag(TAG, "operateOnImageSelect,onError,error=${e.message}");
                    e.printStackTrace()

                }

                override fun onComplete() {
                    Logger.logWithTag(TAG, "operateOnImageSelect,onComplete");
                }

            })
    }

    /**
     * 提交身份证相关图片
     */
    private fun commitIdCardImages() {
        // Pairs each image's local file with its relative path, which is the form used both as the
        // upload target and for submitAuth. The list order is front, back, then hand-held.
        Logger.logWithTag(
            TAG,
            "uploadBitmapAndCommit,idCardFrontPath=${idCardFrontPath},idCardBackPath=${idCardBackPath},idCardPersonPath=${idCardPersonPath}"
        );
        val frontUploadFile = UploadFile().apply {
            localPath = StoragePaths.rootDir + idCardFrontPath
            path = idCardFrontPath
        }
        val backUploadFile = UploadFile().apply {
            localPath = StoragePaths.rootDir + idCardBackPath
            path = idCardBackPath
        }
        val personUploadFile = UploadFile().apply {
            localPath = StoragePaths.rootDir + idCardPersonPath
            path = idCardPersonPath
        }

        // Cleared first so a second submission after close or cancel sends exactly three files.
        uploadFileList.clear()
        uploadFileList.add(frontUploadFile)
        uploadFileList.add(backUploadFile)
        uploadFileList.add(personUploadFile)
        uploadBitmapAndCommit(uploadFileList)
    }

    /**
     * 上传文件并且提交
     *
     * @param list
     */
    fun uploadBitmapAndCommit(list: List<UploadFile>) {
        // The loading dialog stays up until auth dismisses it, or until a file fails to upload.
        loadingDialog = DialogHelper.createDialog(this, this.getString(R.string.module_auth_auth_upload_loading))
        DensityUtils.showDialog(loadingDialog)
        // All files go up in one batch, and the string argument is passed the same for every file.
        CloudAdapter.INSTANCE.batchUpload(list, "user_icon",
            object : CloudAdapter.BatchUploadCallback {
                override fun onProgress(progress: Int) {
                    Logger.logDebug("onProgress$progress")
                }

                override fun onFileSuccess(path: String) {
                    Logger.logDebug("onAnyoneSuccess$path")
                }

                override fun onFileFailure(path: String) {
                    Logger.logDebug("onAnyoneFailure$path")
                    // A failed file only closes the dialog; whether the presenter is called is
                    // still decided by onBatchComplete's success flag.
                    DensityUtils.dismissDialog(loadingDialog)
                }

                override fun onBatchComplete(
                    storage: String,
                    uploadFile: List<UploadFile>,
                    success: Boolean
                ) {
                    Logger.logDebug("onComplete$success")
                    // The presenter is called only when the whole batch reports success, with the
                    // relative paths, not the local ones.
                    if (success) {
                        Logger.logDebug("onComplete上传成功后认证")
                        getPresenter().submitAuth(
                            idCardFrontPath,
                            idCardBackPath,
                            idCardPersonPath
                        )
                    }
                }
            }
        )
    }

    /**
     * Shows the message as a short toast tied to this activity.
     */
    fun onError(msg: String) {
        ToastUtils2.showShortWithContext(this, msg)
    }

    /**
     * 设置状态栏深色字体
     */
    override fun setStatusBar() {
        super.setStatusBar()
        // 设置深色字体
        val decorView = window.decorView
        // OR-ing the light-status-bar flag into the current value keeps every other system UI flag
        // as it was, and gives dark status bar icons.
        var vis = decorView.systemUiVisibility
        vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.systemUiVisibility = vis
        // 设置状态栏背景颜色为白色
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }

    override fun onBackPressed() {
        // Back is routed to the listener of whichever page is on top, so the hardware key behaves
        // like that page's own back or close control. An empty container or the start page
        // finishes the activity.
        val fragmentFromStack = FragmentUtils.getTop(getFMManager())
        if (fragmentFromStack == null) {
            finish();
        } else if (fragmentFromStack == startFragment) {
            finish()
        } else if (fragmentFromStack == idFrontFragment) {
            idFrontFragment?.getListener()?.onBack()
        } else if (fragmentFromStack == idBackFragment) {
            idBackFragment?.getListener()?.onBack()
        } else if (fragmentFromStack == idBackFragment) {
            idBackFragment?.getListener()?.onBack()
        } else if (fragmentFromStack == idPersonFragment) {
            idPersonFragment?.getListener()?.onBack()
        } else if (fragmentFromStack == resultFragment) {
            // Back on the result page acts like close and returns to the start page.
            resultFragment?.listener?.onClose()
        }

    }

    /**
     * 接收数据对象
     */
    data class ParamModel(
        var place: String? = null,
        var isGroupWithdraw: Boolean = false,
        ) {
        /**
         * Only place is printed; isGroupWithdraw is left out of this text.
         */
        override fun toString(): String {
            return "ParamModel(place=$place)"
        }
    }
}
