/*
 * Lets the user write a text post with up to nine images and publish it through a
 * CommunityViewModel shared with the host activity. Images come from three places: the
 * PictureSelector gallery callback, onActivityResult, or a parceled list in the host activity's
 * intent. All of them feed the GridImageAdapter's data list, which the grid, the preview, the drag
 * handler and publish all read. Dragging reorders that list through an ItemTouchHelper, and
 * releasing an item over the delete label removes it, with isUpward, needScaleBig and
 * needScaleSmall carrying state between touch callbacks. Deletions made in the library's external
 * preview arrive as a local broadcast, registered when the view is created and unregistered in
 * onDestroy.
 */
package com.belnoren.course.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.adapter.FullyGridLayoutManager
import com.belnoren.course.adapter.GridImageAdapter
import com.belnoren.course.event.CommunitySuccessEvent
import com.belnoren.course.listener.DragListener
import com.belnoren.course.viewmodel.CommunityViewModel
import com.belnoren.middle.GlideEngine
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.tools.ScreenUtils
import com.weizi.powanimator.PowAnimator
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Screen for composing a community post; the layout is fragment_publish, and initView fills it
 * once the view exists.
 */
class CommunityPublishFragment : BaseFragment() {
    private var isUpward = false
    private var mAdapter: GridImageAdapter? = null
    /**
     * Scoped to the host activity rather than the fragment, so it is created on first use and
     * needs the fragment to be attached at that moment.
     */
    private val mViewModel: CommunityViewModel by lazy {
        ViewModelProvider(activity!!)[CommunityViewModel::class.java]
    }
    /**
     * Opens the gallery for images only, capped at maxSelectNum and with compression on, and
     * routes the result to MyResultCallback. mAdapter and maxSelectNum are read when the tile is
     * clicked, not at construction, so they already hold the adapter from initRecyclerView and the
     * value 9.
     */
    private val mAddPicClickListener = GridImageAdapter.onAddPicClickListener {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWithVideoImage(false)
            .maxSelectNum(maxSelectNum)
            .isCompress(true)
            .forResult(MyResultCallback(mAdapter!!))
    }

    /**
     * Receives the gallery selection, logs each original path, and replaces the adapter's list
     * with the selection before redrawing the whole grid.
     */
    class MyResultCallback(val adapter: GridImageAdapter) :
        OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<GridImageAdapter?> =
            WeakReference(adapter)

        override fun onResult(result: List<LocalMedia>?) {
            if (result != null) {
                for (media in result) {
                    log("onResult: 原图路径: ${media.originalPath}", TAG)
                }
            }
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get()?.setList(result)
                mAdapterWeakReference.get()?.notifyDataSetChanged()
            }
        }

        /**
         * Cancelling the gallery leaves the current list as it was.
         */
        override fun onCancel() {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_publish
    }

    /**
     * initRecyclerView must come first, because initListener dereferences mAdapter, which only
     * initRecyclerView creates.
     */
    override fun initView() {
        super.initView()
        initRecyclerView()
        initListener()
        showSoftInput()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    /**
     * Focuses the content field and asks for the keyboard without the user tapping it.
     */
    private fun showSoftInput() {
        // Runs on the view's lifecycle scope, so it ends with the view. The 400 ms wait lets the
        // view settle before focus and the soft keyboard are requested.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(400)
            requireView().findViewById<EditText>(R.id.et_content)?.requestFocus()
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                requireView().findViewById<EditText>(
                    R.id.et_content
                ), InputMethodManager.SHOW_IMPLICIT
            )
        }
    }


    /**
     * Hides the delete label and builds the adapter. It then fills the list from the activity
     * intent and lays out a four-column grid with 8 dp spacing. Finally it attaches the drag
     * helper and caps the selection at maxSelectNum.
     */
    private fun initRecyclerView() {
        PowAnimator.useAt(requireView().findViewById<TextView>(R.id.tv_delete_text))
            .visible()
            .setHide()
        val ac = activity
        mAdapter = GridImageAdapter(ac!!, mAddPicClickListener)
        val intent = ac?.intent
        // The list is taken from the intent extra PARAM_DATA when the activity and its intent
        // exist.
        val selectList
                = if (ac != null && intent != null) intent.getParcelableArrayListExtra<LocalMedia>(
            PARAM_DATA
        ) else null
        // A null or empty list from the intent leaves the adapter's list untouched.
        if (selectList?.isNotEmpty() == true) {
            mAdapter!!.setList(selectList)
        }
        val manager: RecyclerView.LayoutManager =
            FullyGridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            GridSpacingItemDecoration(
                4, ScreenUtils.dip2px(
                    context, 8f
                ), false
            )
        )
        mItemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler))
        mAdapter!!.setSelectMax(maxSelectNum)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Tapping an image previews the full list starting at the tapped position; with no
                // images nothing opens.
                val selectList: List<LocalMedia>? = mAdapter!!.data
                if (!selectList.isNullOrEmpty()) {
                    val style = PictureParameterStyle.ofDefaultStyle()
                    PictureSelector.create(this@CommunityPublishFragment)
                        .setPictureStyle(style)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selectList)
                }
            }
        })
    }

    /**
     * Validates the text, collects image paths and hands both to the view model behind a loading
     * dialog.
     */
    private fun onPublishClick() {
        val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
        // Empty text shows a toast and returns before any loading dialog is shown.
        if (content.isEmpty()) {
            toast(activity, "请输入内容")
            return
        }
        val images: MutableList<String> = ArrayList()
        val selectList: List<LocalMedia> = mAdapter!!.data
        // Each image contributes its compressPath, the output of the compression turned on when
        // the gallery is opened.
        for (localMedia in selectList) {
            images.add(localMedia.compressPath)
        }
        showLoadingDialog(false)
        mViewModel.publish(requireView().findViewById<EditText>(R.id.et_content).text.toString(),
            images,
            {
                toast(activity, "发布成功")
                dismissLoadingDialog()
                EventBus.getDefault().post(CommunitySuccessEvent())
                finish()
            }, {
                // On failure the server message is shown, or the generic network error string when
                // the message is null or empty; the screen stays open so the post can be retried.
                toast(
                    activity,
                    if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it
                )
                dismissLoadingDialog()
            })
    }

    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightClickListener {
            onPublishClick()
        }
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
        // Long press starts a drag and re-arms both scale flags, so the item enlarges on the next
        // draw. With 3 images the size 3 differs from 9 and any item drags. With 9 images only
        // positions 0 to 7 drag and position 8 is refused.
        mAdapter!!.setItemLongClickListener { holder, position, v ->
            needScaleBig = true
            needScaleSmall = true
            val size = mAdapter!!.data.size
            if (size != maxSelectNum) {
                mItemTouchHelper.startDrag(holder)
            } else if (holder.layoutPosition != size - 1) {
                mItemTouchHelper.startDrag(holder)
            }
        }
    }

    /**
     * Handles deletions made inside the library's external preview. Bundle.getInt yields 0 when
     * the key is absent, so position is null only when the intent carries no extras.
     */
    private val mReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("com.luck.picture.lib.action.delete_preview_position" == intent?.action) {
                // 外部预览图片删除事件
                val extras: Bundle? = intent?.getExtras()
                val position: Int? = extras?.getInt("position")
                if (position != null) {
                    log("onReceive: delete position: $position", TAG)
                    mAdapter!!.remove(position)
                    mAdapter!!.notifyItemRemoved(position)
                }
            }
        }
    }

    /**
     * Registered here with the library's own BroadcastManager, not the system one, under the same
     * action string the receiver checks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            BroadcastManager.getInstance(activity).registerReceiver(
                mReceiver, "com.luck.picture.lib.action.delete_preview_position"
            )
        }
    }

    /**
     * Unregisters with the same action string used for registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mReceiver != null)
            BroadcastManager.getInstance(context)
                .unregisterReceiver(mReceiver, "com.luck.picture.lib.action.delete_preview_position");
    }

    /**
     * Second route for gallery results. A successful CHOOSE_REQUEST replaces the whole adapter
     * list with the returned selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            if (selectList != null) {
                mAdapter!!.setList(selectList)
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Drives the delete label under the grid. deleteState switches its text and top icon between
     * the plain hint and the release hint. dragState animates the label in or out.
     */
    private val mDragListener: DragListener = object : DragListener() {
        override fun deleteState(isDelete: Boolean) {
            if (isDelete) {
                requireView().findViewById<TextView>(R.id.tv_delete_text)
                    .setText(getString(R.string.app_let_go_drag_delete))
                requireView().findViewById<TextView>(R.id.tv_delete_text)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.mipmap.ic_let_go_delete,
                        0,
                        0
                    )
            } else {
                requireView().findViewById<TextView>(R.id.tv_delete_text)
                    .setText(getString(R.string.app_drag_delete))
                requireView().findViewById<TextView>(R.id.tv_delete_text)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.mipmap.icon_picture_icon_delete,
                        0,
                        0
                    )
            }
        }

        override fun dragState(isStart: Boolean) {
            if (isStart) PowAnimator.useAt(
                requireView().findViewById<TextView>(
                    R.id.tv_delete_text
                )
            )
                .visible()
                .show() else PowAnimator.useAt(requireView().findViewById<TextView>(R.id.tv_delete_text))
                .visible()
                .hide()
        }
    }

    /**
     * needScaleBig makes the item enlarge once per drag. needScaleSmall allows it to shrink back
     * only after release, when getAnimationDuration sets it again.
     */
    private var needScaleBig = true
    private var needScaleSmall = true
    /**
     * Callback for dragging grid items: reorder while moving, delete when released over the label,
     * restore afterwards.
     */
    private val mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        // Called as a gesture begins: non-camera items are dimmed to 0.7 alpha. All four drag
        // directions are allowed and swipe flags are 0, so swiping never happens.
        override fun getMovementFlags(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
        ): Int {
            // items of view type 1 take no part in dragging
            if (viewHolder.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                viewHolder.itemView.alpha = 0.7f
            }
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            try {
                val fromPosition = source.adapterPosition
                val toPosition = target.adapterPosition
                // Dropping onto a camera-type item changes nothing, yet true is still returned.
                if (target.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                    //不是同类型 不允许交换位置
                    if (fromPosition < toPosition) {
                        // Adjacent swaps shift the item one step at a time. Moving from 1 to 4
                        // swaps (1,2), (2,3), (3,4), so the item lands at 4 and the items at 2 to
                        // 4 each move back one. A move from 4 to 1 walks down the same way.
                        for (i in fromPosition until toPosition) {
                            Collections.swap(mAdapter!!.data, i, i + 1)
                        }
                    } else {
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(mAdapter!!.data, i, i - 1)
                        }
                    }
                    mAdapter!!.notifyItemMoved(fromPosition, toPosition)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        // ItemTouchHelper asks for this duration when the released item starts animating back.
        // Setting isUpward here marks the release, and the following onChildDraw uses it to decide
        // on deletion. needScaleSmall lets the item shrink during that animation.
        override fun getAnimationDuration(
            recyclerView: RecyclerView,
            animationType: Int,
            animateDx: Float,
            animateDy: Float
        ): Long {
            needScaleSmall = true
            isUpward = true
            return super.getAnimationDuration(
                recyclerView,
                animationType,
                animateDx,
                animateDy
            )
        }

        // No-op; swiping is disabled by the movement flags.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}

        // Runs when the gesture and its animation end: restores full alpha, redraws the grid and
        // resets the label and isUpward.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                viewHolder.itemView.alpha = 1.0f
                super.clearView(recyclerView, viewHolder)
                mAdapter!!.notifyDataSetChanged()
                resetState()
            }
        }

        // Runs every frame while an item is dragged or animating back. It scales the item, updates
        // the label and performs the delete on release.
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            if (viewHolder.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                if (mDragListener == null) return
                // Enlarges the item once, for example from scale 1.0 to 1.1. Clearing
                // needScaleSmall stops the shrink branch while the finger is still down.
                if (needScaleBig) {
                    viewHolder.itemView.animate().scaleXBy(0.1f).scaleYBy(0.1f)
                        .setDuration(100)
                    needScaleBig = false
                    needScaleSmall = false
                }
                // The dragged item's bottom, in the coordinates of the label's parent.
                val tY = recyclerView.top + viewHolder.itemView.bottom
                // The delete zone starts where the dragged item's bottom reaches the label's top.
                // With a top of 1000 and the item's bottom at 860, the item counts as over the
                // zone once dY >= 140.
                if (dY >= requireView().findViewById<TextView>(R.id.tv_delete_text).top - tY) {
                    mDragListener.deleteState(true)
                    // Only after release: the item is hidden and removed at its adapter position,
                    // then state is reset. The return skips the redraw at the end of this method.
                    if (isUpward) {
                        viewHolder.itemView.visibility = View.INVISIBLE
                        mAdapter!!.delete(viewHolder.adapterPosition)
                        resetState()
                        return
                    }
                } else {
                    // An item already hidden by a delete makes the label hide as well.
                    if (View.INVISIBLE == viewHolder.itemView.visibility) {
                        mDragListener.dragState(false)
                    }
                    // Restores scale 1 once release has re-armed needScaleSmall.
                    if (needScaleSmall) {
                        viewHolder.itemView.animate().scaleX(1f).scaleY(1f)
                            .setDuration(100)
                    }
                    mDragListener.deleteState(false)
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

        override fun onSelectedChanged(
            viewHolder: RecyclerView.ViewHolder?,
            actionState: Int
        ) {
            super.onSelectedChanged(viewHolder, actionState)
            // A null holder, which ItemTouchHelper passes when a selection ends, counts as the
            // camera type. So dragState(true) fires only when a real image starts dragging.
            val type =
                viewHolder?.itemViewType ?: GridImageAdapter.TYPE_CAMERA
            if (type != GridImageAdapter.TYPE_CAMERA) {
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && mDragListener != null) mDragListener.dragState(
                    true
                )
                super.onSelectedChanged(viewHolder, actionState)
            }
        }
    })


    /**
     * Returns the label to its plain hint and hides it. isUpward is cleared so the next drag does
     * not delete on its first frame over the zone.
     */
    private fun resetState() {
        mDragListener?.deleteState(false)
        mDragListener?.dragState(false)
        isUpward = false
    }

    /**
     * PARAM_DATA is the intent extra read for a preselected image list; TAG prefixes log lines.
     */
    companion object {
        private const val TAG = "CommunityPublishFragment::"
        const val PARAM_DATA = "param_data"
    }

    /**
     * Caps the picker, the adapter and the long-press check alike at nine images.
     */
    private val maxSelectNum = 9
}
