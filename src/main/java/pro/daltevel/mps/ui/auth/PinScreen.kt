/*
 * Draws a four-digit PIN keypad that either creates a PIN in two passes (enter, then confirm) or
 * checks an entered PIN through the AuthViewModel. Taps go through tap, which appends to pin or
 * confirmPin depending on isConfirming and, on the fourth digit, queues process. process then
 * calls completePINSetup or authenticateWithPIN and sets the error, shake and lock state. That
 * state lives in remembered Compose variables, and three LaunchedEffect blocks time it out: the
 * lock countdown, the shake reset and the error reset. PinButton draws each round key with a
 * press-scale animation and haptic feedback.
 */
package pro.daltevel.mps.ui.auth

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pro.daltevel.mps.ui.navigation.AuthViewModel
import pro.daltevel.mps.ui.theme.brandRed

@Composable
fun PinScreen(authVM: AuthViewModel, isCreating: Boolean) {
    // Collected as state so the subtitle's name fallback recomposes when the user changes.
    val currentUser by authVM.currentUser.collectAsState()
    val haptic = LocalHapticFeedback.current

    var pin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    // Only process in creation mode sets this to true, so in entry mode digits always go to pin.
    var isConfirming by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Counts failed entries since the last unlock; the countdown effect resets it to zero.
    var attempts by remember { mutableIntStateOf(0) }
    var isLocked by remember { mutableStateOf(false) }
    // The 60 here is only the initial value; the countdown effect sets it back to 60 each time a
    // lock starts.
    var lockSecondsLeft by remember { mutableIntStateOf(60) }
    // Target for the horizontal shake of the dot row: 20 while shaking, 0 at rest.
    var shakeOffset by remember { mutableFloatStateOf(0f) }
    val scope = rememberCoroutineScope()

    // The buffer currently being typed into; the dots take their fill from its length.
    val currentPIN = if (isConfirming) confirmPin else pin

    // The creation branches come first. Locking only happens in entry mode, so the locked title
    // never competes with them.
    val titleText = when {
        isCreating && isConfirming -> "Подтвердите PIN-код"
        isCreating -> "Создайте PIN-код"
        isLocked -> "Заблокировано"
        else -> "Введите PIN-код"
    }

    // Priority runs lock countdown, then the transient error, then the confirm prompt, then the
    // user's name or a greeting.
    val subtitleText = when {
        isLocked -> "Попробуйте через $lockSecondsLeft сек"
        errorMessage != null -> errorMessage!!
        isCreating && isConfirming -> "Повторите PIN-код"
        else -> currentUser?.fullName ?: "Добро пожаловать"
    }

    // Lock countdown timer
    LaunchedEffect(isLocked) {
        // Runs once per change of isLocked. When the loop ends and sets isLocked to false, the
        // effect restarts, sees false and does nothing. Example: the count starts at 60 and
        // reaches 0 after 60 one-second steps; then the keypad unlocks and attempts starts over
        // from 0.
        if (isLocked) {
            lockSecondsLeft = 60
            while (lockSecondsLeft > 0) {
                delay(1000L)
                lockSecondsLeft--
            }
            isLocked = false
            attempts = 0
        }
    }

    // Shake animation offset
    val animatedOffset by animateFloatAsState(
        targetValue = shakeOffset,
        animationSpec = spring(
            dampingRatio = 0.3f,
            stiffness = 10000f
        ),
        label = "shake"
    )

    // Keyed on shakeOffset, so setting it to 20 starts a 300 ms wait, after which it returns to 0.
    // The low-damping spring overshoots on the way out and back, which gives the wobble. A second
    // shake while the value is still 20 leaves the key unchanged, so it shares the running wait.
    LaunchedEffect(shakeOffset) {
        if (shakeOffset != 0f) {
            delay(300)
            shakeOffset = 0f
        }
    }

    // Keyed on errorMessage, so each new message restarts the wait: the text is cleared 1.5 s after
    // the last one, and the subtitle then falls back to its normal text.
    LaunchedEffect(errorMessage) {
        if (errorMessage != null) {
            delay(1500L)
            errorMessage = null
        }
    }

    // Sets the shake target and fires a LongPress haptic, distinct from the TextHandleMove
    // feedback each key press gives in PinButton.
    fun shake() {
        shakeOffset = 20f
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // Called only after the fourth digit is in place. In creation mode the first complete PIN just
    // switches to confirming and keeps pin. A matching confirmation hands pin to completePINSetup,
    // while a mismatch clears only confirmPin, so the user retypes the confirmation and not the
    // first PIN.
    fun process() {
        if (isCreating) {
            if (!isConfirming) {
                isConfirming = true
            } else {
                if (pin == confirmPin) {
                    authVM.completePINSetup(pin)
                } else {
                    shake()
                    errorMessage = "PIN-коды не совпадают"
                    // isConfirming stays true here, so the next four digits are again compared
                    // with the kept first PIN.
                    confirmPin = ""
                }
            }
        } else {
            // Entry mode checks pin, because isConfirming stays false when not creating.
            val success = authVM.authenticateWithPIN(pin)
            if (!success) {
                shake()
                // Example: after the third wrong PIN attempts is 3 and the message reports 7 left.
                // The tenth failure sets isLocked instead of a message, which starts the 60-second
                // countdown.
                attempts++
                pin = ""
                if (attempts >= 10) {
                    isLocked = true
                } else {
                    errorMessage = "Неверный PIN. Осталось: ${10 - attempts}"
                }
            }
        }
    }

    fun tap(digit: String) {
        // Keys are also disabled in PinButton while locked; this return covers any other caller.
        if (isLocked) return
        // The length is read before the append, so the check below can tell that this tap is the
        // one that completed the PIN.
        val current = if (isConfirming) confirmPin else pin
        // A fifth digit is dropped: with current "1234" nothing is appended and no check is
        // queued.
        if (current.length < 4) {
            if (isConfirming) confirmPin += digit else pin += digit
        }
        val newVal = if (isConfirming) confirmPin else pin
        // The 100 ms delay lets the fourth dot show as filled before the PIN is checked and
        // possibly cleared. Only the tap that adds the fourth digit queues the check.
        if (current.length < 4 && newVal.length == 4) {
            // process runs on the screen's coroutine scope and reads the state variables when the
            // delay ends, not as they were at tap time.
            scope.launch {
                delay(100L)
                process()
            }
        }
    }

    // Removes the last digit of the active buffer. On an empty buffer it does nothing, so
    // backspace never crosses from confirmPin back into pin.
    fun delete() {
        if (isLocked) return
        if (isConfirming) { if (confirmPin.isNotEmpty()) confirmPin = confirmPin.dropLast(1) }
        else { if (pin.isNotEmpty()) pin = pin.dropLast(1) }
    }

    // --- Main layout ---
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
        }

        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // This spacer and the one after the dots share the free height equally, so the icon,
            // title and dots sit centred in the space above the keypad.
            Spacer(Modifier.weight(1f))

            // Icon
            Icon(
                imageVector = if (isCreating) Icons.Filled.Shield else Icons.Filled.Fingerprint,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = brandRed,
            )

            Spacer(Modifier.height(12.dp))

            Text(
                text = titleText,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineLarge.copy(fontSize = 26.sp),
            )

            Spacer(Modifier.height(8.dp))

            // Turns brand red only while an error message is showing; the lock countdown keeps the
            // normal color.
            Text(
                text = subtitleText,
                color = if (errorMessage != null) brandRed else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(32.dp))

            // PIN dots — shake animation
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.graphicsLayer { translationX = animatedOffset },
            ) {
                // Four dots match the four-digit limit enforced in tap.
                repeat(4) { index ->
                    val filled = currentPIN.length > index
                    // Each index keeps its own animation. When a digit arrives the target jumps
                    // from 0 to 1 and the spring grows the dot in.
                    val dotScale by animateFloatAsState(
                        targetValue = if (filled) 1f else 0f,
                        animationSpec = spring(dampingRatio = 0.6f, stiffness = 1500f),
                        label = "dot_scale_$index",
                    )
                    Box(
                        modifier = Modifier.size(18.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Dot background
                        Box(
                            modifier = Modifier
                                .size(18.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.outlineVariant),
                        )
                        // Filled dot
                        if (filled) {
                            // The red dot is 16 dp inside the 18 dp grey circle, so a narrow grey
                            // ring stays visible around it at full scale.
                            Box(
                                modifier = Modifier
                                    .size(16.dp)
                                    .scale(dotScale)
                                    .clip(CircleShape)
                                    .background(brandRed),
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.weight(1f))

            // --- Keypad ---
            val numbers = listOf(
                listOf(1 to "", 2 to "ABC", 3 to "DEF"),
                listOf(4 to "GHI", 5 to "JKL", 6 to "MNO"),
                listOf(7 to "PQRS", 8 to "TUV", 9 to "WXYZ"),
            )

            // Each row pairs digits with the letter captions shown under them; 1 has an empty
            // caption, which PinButton skips.
            numbers.forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { (num, sub) ->
                        PinButton(
                            label = "$num",
                            sublabel = sub,
                            icon = null,
                            onClick = { tap("$num") },
                            enabled = !isLocked,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            // Bottom row: bio | 0 | backspace
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only entry mode shows the fingerprint key. Creation mode puts an 80 dp spacer in
                // its place, the same size as a PinButton, so 0 and backspace keep their columns.
                if (!isCreating) {
                    PinButton(
                        label = null,
                        sublabel = null,
                        icon = Icons.Filled.Fingerprint,
                        onClick = { },
                        enabled = !isLocked,
                    )
                } else {
                    Spacer(Modifier.size(80.dp))
                }

                PinButton(
                    label = "0",
                    sublabel = "",
                    icon = null,
                    onClick = { tap("0") },
                    enabled = !isLocked,
                )

                // Backspace is disabled while locked, like the digits.
                PinButton(
                    label = null,
                    sublabel = null,
                    icon = Icons.Filled.Backspace,
                    onClick = { delete() },
                    enabled = !isLocked,
                )
            }

            Spacer(Modifier.height(16.dp))

            // Logout link
            if (!isCreating) {
                // Logout is offered only when entering an existing PIN, not during setup.
                TextButton(
                    onClick = { authVM.logout() },
                    content = {
                        Text(
                            text = "Выйти",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            fontSize = 12.sp,
                        )
                    },
                )
            }

            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Draws one 80 dp round key showing either an icon or a label with an optional caption. When
 * enabled, it fires haptic feedback and calls onClick.
 */
@Composable
fun PinButton(
    label: String? = null,
    sublabel: String? = null,
    icon: ImageVector? = null,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val haptic = LocalHapticFeedback.current
    // Remembered so the same source survives recomposition and keeps tracking the press.
    val interactionSource = remember { MutableInteractionSource() }
    // The press state from this interaction source drives the scale, so the key shrinks to 95%
    // while held and springs back on release.
    val isPressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f,
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f),
        label = "press_scale",
    )
    val buttonShape = CircleShape

    // Surface is already disabled when enabled is false; the check inside onClick also keeps the
    // haptic and callback from running in that case.
    Surface(
        onClick = {
            if (enabled) {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onClick()
            }
        },
        modifier = Modifier
            .size(80.dp)
            .scale(scale),
        enabled = enabled,
        shape = buttonShape,
        interactionSource = interactionSource,
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 0.dp,
        shadowElevation = 4.dp,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // An icon takes precedence: when one is given, label and sublabel are ignored.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                )
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // A null label renders as empty text, and disabled keys fade the digit to 30%
                    // alpha.
                    Text(
                        text = label ?: "",
                        color = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                        style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Medium),
                    )
                    // Null and empty captions both skip the second line, so 1 and 0 show only the
                    // digit.
                    if (!sublabel.isNullOrEmpty()) {
                        Text(
                            text = sublabel,
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = if (enabled) 1f else 0.3f),
                            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 1.5.sp),
                        )
                    }
                }
            }
        }
    }
}
