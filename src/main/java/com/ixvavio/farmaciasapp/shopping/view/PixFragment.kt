/*
 * Shows a Pix payment screen and watches the order until it is paid or fails. The QR image (a
 * base64 PNG) and the copy text come from navigation arguments, and a ten-minute countdown runs
 * alongside. The order status is polled every 15 seconds through the activity-scoped
 * ShoppingCartViewModel. The view model's order LiveData drives checkPaidPix, which fills the item
 * list and navigates to a success or error screen based on the first order's status. The shared
 * tick flag, cleared by stopCounter, makes the timer, the polling loop and the clipboard label
 * handler stop once navigation or destruction happens. Back presses open a confirmation dialog,
 * and its result opens the home screen.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.OrderInfoAdapter
import com.ixvavio.farmaciasapp.shopping.dialog.PixInfoBottomSheet
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel
import java.util.concurrent.TimeUnit

class PixFragment : Fragment() {

    private val args by navArgs<PixFragmentArgs>()

    private val orderInfoAdapter = OrderInfoAdapter()

    private lateinit var shoppingCartViewModel: ShoppingCartViewModel
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only stopCounter changes this, setting it to false; nothing in this class sets it back to
     * true, so once cleared every delayed callback that checks it does nothing further.
     */
    private var tick = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here with the fragment as owner, so they are in place before
        // onViewCreated triggers the first getOrder request.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pix, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(
            R.string.label_title_order_payment,
            showBack = true,
            onlyBackListener = true,
            backListener = { cancelPixOrder() })

        // When orderIdList is null no fetch is made here or in the polling loop, so the status
        // observer is never driven by this screen.
        args.orderIdList?.let {
            shoppingCartViewModel.getOrder(it.toList())
        }

        startCountdown()
        startCheckPixCountdown()
        setupQrCode()
        setupFragmentListener()

        requireView().findViewById<RecyclerView>(R.id.rvItems).adapter = orderInfoAdapter
        requireView().findViewById<RecyclerView>(R.id.rvItems).layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<ImageView>(R.id.copyQrCode).setOnClickListener {
            copyToClipboard()
        }
        requireView().findViewById<PrimaryButton>(R.id.buttonCopyQrCode).setOnClickListener {
            copyToClipboard()
        }

        requireView().findViewById<Label>(R.id.howToPix).setOnClickListener {
            howToDialog()
        }
    }

    /**
     * The counter is stopped first so pending timer ticks and handler posts stop touching the view
     * once navigation starts; the first order's id is passed, or null if the list is empty.
     */
    private fun Success() {
        stopCounter()
        findNavController().safeNavigation(PixFragmentDirections.actionPixFragmentToNewSuccessFragment(shoppingCartViewModel.state.order.value?.getOrNull(0)?.id))
    }

    private fun Error() {
        stopCounter()
        findNavController().safeNavigation(PixFragmentDirections.actionPixFragmentToNewErrorFragment())
    }

    /**
     * Only the first order's status decides the outcome: DELIVERED, WAITING_CONFIRMATION,
     * DELIVERING, CONFIRMED and AVAILABLE lead to success, while CANCELLED and FAILED lead to
     * error. Any other value, or a null status, leaves the screen unchanged so polling continues.
     */
    private fun checkPaidPix() = Observer<List<Order>> { order ->
        orderInfoAdapter.order = shoppingCartViewModel.state.order.value.orEmpty()

        when (order.getOrNull(0)?.status?.status) {
            "DELIVERED" -> {
                Success()
            }
            "CANCELLED" -> {
                Error()
            }
            "WAITING_CONFIRMATION" -> {
                Success()
            }
            "DELIVERING" -> {
                Success()
            }
            "CONFIRMED" -> {
                Success()
            }
            "AVAILABLE" -> {
                Success()
            }
            "FAILED" -> {
                Error()
            }
        }
    }

    private fun copyToClipboard() {

        val clipboardManager =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies qrContent under the clip label "pix", or an empty string when pixInfo or
        // qrContent is null.
        val clipData = ClipData.newPlainText("pix", args.pixInfo?.qrContent ?: "")
        clipboardManager.setPrimaryClip(clipData)

        requireView().findViewById<Label>(R.id.labelpix).visibility =
            View.VISIBLE

        // Hides the "copied" label after 3000 ms, but only if the counter has not been stopped in
        // the meantime.
        val handle = Handler(Looper.getMainLooper())
        handle.postDelayed({
            if (tick) {
                requireView().findViewById<Label>(R.id.labelpix)?.visibility = View.GONE
            }
        }, 3000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping here as well as in onDestroy makes ticks and polling end as soon as the view is
        // gone.
        stopCounter()
    }

    private fun cancelPixOrder() {
        val dialog = RedInfoDialog.newInstance(
            title = getString(R.string.clear_pix_order_title),
            body = getString(R.string.clear_pix_order_subtitle),
            confirmText = getString(R.string.poix_order_dismiss_bt),
            cancelText = getString(R.string.pix_dialog_cancel_bt)
        )
        // The dialog is added to the activity's fragment manager, and its confirmation comes back
        // through the result listener registered in setupFragmentListener.
        activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
    }

    private fun howToDialog() {
        val sheet = PixInfoBottomSheet()
        activity?.supportFragmentManager?.beginTransaction()?.add(sheet, sheet.tag)?.commit()
    }

    private fun setupQrCode() {
        // Strips the data URL prefix so that only base64 text reaches the decoder; flag 0 is
        // Base64.DEFAULT.
        val imageString = args.pixInfo?.qrImage?.replace("data:image/png;base64,", "")
        val imageBytes = Base64.decode(imageString, 0)
        val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        requireView().findViewById<ImageView>(R.id.imageQrCode).setImageBitmap(decodedImage)
        requireView().findViewById<Label>(R.id.labelPix).text = args.pixInfo?.qrContent ?: ""
    }

    private fun setupFragmentListener() {
        // Passing this as the lifecycle owner removes the callback when the fragment is destroyed;
        // system back and the toolbar back both show the cancel dialog.
        activity?.onBackPressedDispatcher?.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = cancelPixOrder()
        })

        // When the confirmation dialog is confirmed (ARGS under this key), the home screen is opened.
        setFragmentResultListener("RedInfoDialog_Listener") { _, bundle ->
            if (!bundle.containsKey("ARGS")) return@setFragmentResultListener
            context?.let { startActivity(Actions.openHome(it)) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopCounter()
    }

    /**
     * Cancels the timer and clears tick, which also ends the self-rescheduling status polling and
     * the delayed label hiding.
     */
    fun stopCounter() {
        countDownTimer?.cancel()
        tick = false
    }

    private fun startCountdown() {

        // 10 * 60 * 1000 = 600,000 ms total, ticking every 1000 ms.
        val maxTimer: Long = 10 * 60 * 1000
        countDownTimer = object : CountDownTimer(maxTimer, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (tick) {
                    // The bar counts down from 100 to 0; e.g. with 450,000 ms left, elapsed is
                    // 150,000, 150,000 * 100 / 600,000 = 25, so progress is 75.
                    val progress =
                        100 - ((maxTimer - millisUntilFinished) * 100 / maxTimer).toInt()
                    requireView().findViewById<ProgressBar>(R.id.progressbar)
                        ?.setProgress(progress)
                    // The hour part is subtracted so that only leftover minutes show; e.g. 450,000
                    // ms gives 7 minutes and 450 - 420 = 30 seconds, displayed as "07:30".
                    requireView().findViewById<Label>(R.id.labelTimer)?.text =
                        String.format(
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                            ),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                            )
                        )
                } else stopCounter()
            }

            override fun onFinish() {

            }
        }
        countDownTimer?.start()
    }

    // Re-requests the order status every 15 seconds until the counter is stopped
    private fun startCheckPixCountdown() {
        val handle = Handler(Looper.getMainLooper())
        handle.postDelayed({
            if (tick) {
                args.orderIdList?.let {
                    shoppingCartViewModel.getOrder(it.toList())
                }
                // The next check is posted only while tick is true, so each run schedules at most
                // one follow-up and the chain ends after stopCounter.
                startCheckPixCountdown()
            }
        }, 15000)
    }

    private fun setupViewModel() {
        // Scoping to the activity shares the same cart and order state with other fragments of
        // that activity.
        activity?.let {
            shoppingCartViewModel =
                ViewModelProviders.of(it).get(ShoppingCartViewModel::class.java)
        }

        // Drops any observers this fragment owns on the shared shoppingCart data; this screen
        // reacts only to loading, exception and order.
        shoppingCartViewModel.state.shoppingCart.removeObservers(this)

        shoppingCartViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))

        shoppingCartViewModel.state.exception.observe(this, errorObserver())

        // Each new order list from getOrder, whether from the initial fetch or from polling, runs
        // through checkPaidPix.
        shoppingCartViewModel.state.order.observe(this, checkPaidPix())
    }
}
